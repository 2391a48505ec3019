/*
 * FrameLayout that paints a swipe-action background: while swiping, it fills the span from startX
 * to endX with a coloured drawable and draws an action icon inside it. Callers set the public
 * fields (swiping, actionVisible, swipeDirection, startX, endX, height, offsetY) and redraw. The
 * colour and icon drawables are loaded once when the view is constructed.
 */
package com.belroria.blue.activity.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belroria.blue.R;

import com.belroria.blue.activity.swipe_mail_view.MailPager.SwipeDirection;

public class BackgroundContainer extends FrameLayout {
    public Drawable backgroundDrawable;
    public Drawable iconDrawable;

    public Drawable redDrawable;
    public Drawable greenDrawable;

    public Drawable checkDrawable;
    public Drawable menuDrawable;
    public Drawable snoozeDrawable;
    public Drawable rightMenuDrawable;

    public SwipeDirection swipeDirection;

    public int startX;
    public int endX;
    public int height;
    public int offsetY;

    public boolean swiping = false;
    public boolean actionVisible = false;

    public BackgroundContainer(Context context) {
        super(context);

        initDrawables();
    }

    public BackgroundContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDrawables();
    }

    public BackgroundContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDrawables();
    }

    /**
     * Called from all three constructors, so the drawables exist before any onDraw.
     */
    public final void initDrawables() {
        redDrawable = new ColorDrawable(getContext().getResources().getColor(R.color.bg_red));
        greenDrawable = new ColorDrawable(getContext().getResources().getColor(R.color.bg_green));

        checkDrawable = getContext().getResources().getDrawable(R.drawable.check_selected);
        menuDrawable = getContext().getResources().getDrawable(R.drawable.ic_menu);
        snoozeDrawable = getContext().getResources().getDrawable(R.drawable.snooze_selected);
        rightMenuDrawable = getContext().getResources().getDrawable(R.drawable.ic_menu);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn unless swiping is set.
        if (swiping) {
            // When actionVisible is false, the drawables and bounds chosen on an earlier frame are
            // drawn again unchanged.
            if (actionVisible) {
                // A span wider than half the view picks green with a menu icon; otherwise red with
                // snooze for a left swipe or check. For example, width 1000 with startX 0 and endX
                // 600 gives 600 > 500, so green.
                if ((endX - startX) > (getWidth() / 2)) {
                    backgroundDrawable = greenDrawable;

                    if (swipeDirection == SwipeDirection.LEFT) {
                        iconDrawable = rightMenuDrawable;
                    } else {
                        iconDrawable = menuDrawable;
                    }
                } else {
                    backgroundDrawable = redDrawable;

                    if (swipeDirection == SwipeDirection.LEFT) {
                        iconDrawable = snoozeDrawable;
                    } else {
                        iconDrawable = checkDrawable;
                    }
                }

                backgroundDrawable.setBounds(startX, 0, endX, height);

                int intrinsicWidth = iconDrawable.getIntrinsicWidth();
                int intrinsicHeight = iconDrawable.getIntrinsicHeight();

                // Centres the icon vertically: height 100 and icon height 40 give top 30.
                int newTop = (height / 2) - (intrinsicHeight / 2);

                // A left swipe puts the icon 10 pixels inside startX; any other direction puts it
                // 10 pixels inside endX.
                if (swipeDirection == SwipeDirection.LEFT) {
                    iconDrawable.setBounds(startX + 10, newTop, startX + intrinsicWidth + 10, intrinsicHeight + newTop);
                } else {
                    iconDrawable.setBounds(endX - intrinsicWidth - 10, newTop, endX - 10, intrinsicHeight + newTop);
                }
            }

            // Shifts the drawing down by offsetY to line it up with the swiped row; restore keeps
            // the shift from reaching later drawing.
            canvas.save();
            canvas.translate(0, offsetY);
            backgroundDrawable.draw(canvas);
            iconDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
