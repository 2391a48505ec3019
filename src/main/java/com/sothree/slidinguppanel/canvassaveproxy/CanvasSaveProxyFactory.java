package com.sothree.slidinguppanel.canvassaveproxy;

import android.graphics.Canvas;
import android.os.Build;

public class CanvasSaveProxyFactory {
    public CanvasSaveProxy a(Canvas canvas) {
        // API level 28 is Android P. Older levels get the legacy proxy.
        if (Build.VERSION.SDK_INT >= 28) {
            return new AndroidPCanvasSaveProxy(canvas);
        } else {
            return new LegacyCanvasSaveProxy(canvas);
        }
    }
}
