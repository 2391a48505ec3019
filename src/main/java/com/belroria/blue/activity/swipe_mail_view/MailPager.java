/*
 * A ViewPager that can refuse swipes, either by turning paging off entirely or by limiting it with
 * a SwipeDirection. Both touch entry points run the same gate: pagingEnabled first, then
 * isSwipeAllowed. An event reaches ViewPager's own handling only when both pass. isSwipeAllowed
 * stores the x of the gesture's down event in downX so that later moves can be compared against
 * it.
 */
package com.belroria.blue.activity.swipe_mail_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MailPager extends ViewPager {

    public enum SwipeDirection {
        ALL, LEFT, RIGHT, NONE ;
    }

    /**
     * The one-argument constructor leaves this null, and null matches none of the checks in
     * isSwipeAllowed, so every event passes just as with ALL.
     */
    public SwipeDirection allowedSwipeDirection;
    public static String TAG = MailPager.class.getSimpleName();
    public float downX;

    public MailPager(Context context) {
        super(context);
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        allowedSwipeDirection = direction;
    }

    public MailPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        allowedSwipeDirection = SwipeDirection.ALL;
    }

    public boolean pagingEnabled = true;

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }


    /**
     * With RIGHT, a move whose x has grown past downX is refused; with LEFT, a move whose x has
     * shrunk is refused. Example: down at 100 and a move to 130 give dx 30, so RIGHT returns false
     * and LEFT returns true.
     */
    public final boolean isSwipeAllowed(MotionEvent event) {
        if(allowedSwipeDirection == SwipeDirection.ALL) return true;

        if(allowedSwipeDirection == SwipeDirection.NONE )return false;

        // remember where the gesture started so moves can be checked against the allowed direction
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return true;
        }else  if( event.getAction() == MotionEvent.ACTION_MOVE){
            try {
                float dx = event.getX() - downX;
                if(dx > 0 && allowedSwipeDirection == SwipeDirection.RIGHT){
                    return false;
                }
                if(dx < 0 && allowedSwipeDirection == SwipeDirection.LEFT){
                    return false;
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // The && chain stops early, so a disabled pager or a refused direction means ViewPager
            // never sees the event. An IllegalArgumentException from ViewPager is reported as not
            // intercepted.
            return this.pagingEnabled && isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return this.pagingEnabled && isSwipeAllowed(event) && super.onTouchEvent(event);
        } catch (java.lang.IllegalArgumentException ex) {
            return false;
        }
    }

}
