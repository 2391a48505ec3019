/*
 * Draws the engine's heartbeat status, read from ModelStore on every draw, as one line of text
 * centred vertically at the left padding. The static current field tracks the attached bar for
 * getView.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.ModelStore;

/**
 * A bar that shows the outbox's state (the last status the engine reported for a sent message) while
 * there is one. The one on screen is reached through {@link #getView()}.
 */
public class StatusBarView extends FrameLayout {
    private static StatusBarView current;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the text never appears.
        setWillNotDraw(false);
        // 14sp in pixels; with a scaledDensity of 2.0 the text is 28px.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public static FrameLayout getView() {
        return current;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        current = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the bar itself clears the field, so an older bar that detaches after a newer one
        // attached leaves the newer one reachable.
        if (current == this) {
            current = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String status = ModelStore.getInstance().getHeartbeatStatus();
        if (status != null) {
            // The baseline centres the glyphs: height 100, ascent -26 and descent 7 give 50 -
            // (-19)/2 = 59.5. Nothing is drawn while the status is null, and new text shows only
            // after the view is invalidated.
            canvas.drawText(status, getPaddingLeft(), getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
