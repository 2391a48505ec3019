package com.sothree.slidinguppanel.canvassaveproxy;

import android.graphics.Canvas;

/**
 * Wraps one Canvas for API 28 and later, using the flagless save() overload.
 */
public class AndroidPCanvasSaveProxy implements CanvasSaveProxy {
   public static final String b = CanvasSaveProxy.class.getSimpleName();

   public final Canvas a;

   public AndroidPCanvasSaveProxy(Canvas canvas) {
      this.a = canvas;
   }

   @Override
   public int a() {
      // Returns the save count from before this save, for use with restoreToCount.
      return a.save();
   }

   @Override
   public boolean b(Canvas canvas) {
      // Reference identity, not equals: true only for the exact Canvas passed to the constructor.
      return canvas == this.a;
   }
}
