package com.sothree.slidinguppanel.canvassaveproxy;

import android.graphics.Canvas;

/**
 * Stand-in for the sliding-panel library's proxy for API levels below 28 (no served build has this
 * package): saves with the flag form of Canvas.save, which those levels need.
 */
public class LegacyCanvasSaveProxy implements CanvasSaveProxy {
    public final Canvas canvas;

    public LegacyCanvasSaveProxy(Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public int save() {
        return canvas.save(Canvas.ALL_SAVE_FLAG);
    }

    @Override
    public boolean isFor(Canvas canvas) {
        return canvas == this.canvas;
    }
}
