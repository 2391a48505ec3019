package com.belroria.accounts_info_screen.AccountInfoHelpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Pressing works on a single item, but the list cannot scroll.
 */
public class ScrollDisabledListView extends ListView {
    public int pressedPosition;

    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* Swallows move events so the list cannot scroll, and cancels the press if the touch is released over another item. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int actionMasked = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // pointToPosition returns INVALID_POSITION (-1) when the touch is not over a row.
                // So a down and an up both off rows count as the same position.
                this.pressedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

                /* Dispatch the down event normally so the item under the touch gets pressed. */
                return super.dispatchTouchEvent(ev);
            }
            // Moves never reach ListView or its children, so no scroll or drag starts.
            case MotionEvent.ACTION_MOVE:
                // Do nothing. Just return true.
                return true;
            case MotionEvent.ACTION_UP:
                int currentMovePosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                /* If currentMovePosition equals pressedPosition, the action can continue as normal, but if they differ
                 * reject the touch action and make ListView visually inactive. */
                if (currentMovePosition != pressedPosition) {
                    setPressed(false);
                    invalidate();
                    // The up event is consumed here, so ListView never sees it and no item click
                    // fires.
                    return true;
                }
                // Falling through on purpose.
            default:
                return super.dispatchTouchEvent(ev);
        }
    }
}
