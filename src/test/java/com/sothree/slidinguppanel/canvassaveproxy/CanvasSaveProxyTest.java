/*
 * Checks under Robolectric, on a small bitmap-backed canvas, that the factory returns the
 * AndroidPCanvasSaveProxy variant for it. The proxy's save returns the save count from before the
 * call and raises the canvas's own count by one. isFor answers true only for the canvas the proxy
 * was made with.
 */
package com.sothree.slidinguppanel.canvassaveproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CanvasSaveProxyTest {

    @Test
    public void proxySavesItsOwnCanvas() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        CanvasSaveProxy proxy = new CanvasSaveProxyFactory().create(canvas);
        assertTrue(proxy instanceof AndroidPCanvasSaveProxy);
        int before = canvas.getSaveCount();
        assertEquals(before, proxy.save());
        assertEquals(before + 1, canvas.getSaveCount());
        assertTrue(proxy.isFor(canvas));
        assertFalse(proxy.isFor(new Canvas()));
    }
}
