/*
 * Picks the CanvasSaveProxy implementation at runtime from the device API level, returning
 * AndroidPCanvasSaveProxy on Android P and later.
 */
package com.sothree.slidinguppanel.canvassaveproxy;

import android.graphics.Canvas;
import android.os.Build;

public class CanvasSaveProxyFactory {
    public CanvasSaveProxy create(Canvas canvas) {
        // Levels before Android P get the legacy proxy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new AndroidPCanvasSaveProxy(canvas);
        } else {
            return new LegacyCanvasSaveProxy(canvas);
        }
    }
}
