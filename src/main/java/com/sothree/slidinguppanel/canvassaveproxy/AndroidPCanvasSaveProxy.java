/*
 * Wraps one canvas, saving its state on request and matching a given canvas only when it is the
 * very same object reference.
 */
package com.sothree.slidinguppanel.canvassaveproxy;

import android.graphics.Canvas;

public class AndroidPCanvasSaveProxy implements CanvasSaveProxy {
   public static final String TAG = CanvasSaveProxy.class.getSimpleName();

   public final Canvas canvas;

   public AndroidPCanvasSaveProxy(Canvas canvas) {
      this.canvas = canvas;
   }

   @Override
   public int save() {
      return canvas.save();
   }

   @Override
   public boolean isFor(Canvas canvas) {
      return canvas == this.canvas;
   }
}
