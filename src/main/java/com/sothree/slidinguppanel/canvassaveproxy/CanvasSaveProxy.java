/*
 * Common interface for saving canvas state and checking which canvas is wrapped.
 */
package com.sothree.slidinguppanel.canvassaveproxy;

import android.graphics.Canvas;

public interface CanvasSaveProxy {
   int save();

   boolean isFor(Canvas canvas);
}
