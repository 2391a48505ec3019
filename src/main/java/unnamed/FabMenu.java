/*
 * Builds a round accent-coloured button and a vertical list of tinted rows, both placed inside a
 * RelativeLayout with the list above the button. Tapping the button toggles the list between
 * VISIBLE and GONE. Tapping a row closes the list unless keepOpen is set, then reports that row's
 * id to the listener. The constructor adds both views to the parent and then applies the default
 * right-side alignment. setAlignment and setMargins move things later, and both rely on the
 * RelativeLayout.LayoutParams that addView installed.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A floating button at the bottom of a layout that opens a menu of items above it; choosing one
 * tells the listener the item's id.
 */
public class FabMenu {

    /**
     * One row of the menu: its colours, icon, title and the id handed to the listener.
     */
    public static class MenuItem {
        public int backgroundColor;
        public int iconRes;
        public int iconColor;
        public String title;
        public int id;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int id);
    }

    public enum Side {
        LEFT, RIGHT
    }

    public final ImageButton button;
    public final LinearLayout menu;
    /**
     * Read by every row's click handler; when true, a choice leaves the list visible.
     */
    private final boolean keepOpen;

    /**
     * Adds the button (the icon in iconColor) and the menu to parent; startOpen shows the menu at
     * once, keepOpen leaves it open after a choice.
     */
    public FabMenu(Activity activity, final OnItemSelectedListener listener, View view, RelativeLayout parent, int iconColor,
                   int iconRes, List<MenuItem> items, boolean startOpen, boolean keepOpen) {
        this.keepOpen = keepOpen;
        button = new ImageButton(activity);
        button.setId(View.generateViewId());
        button.setImageDrawable(DrawableUtils.tint(activity, iconRes, iconColor));
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ThemeSettings.getInstance().accentColor);
        button.setBackground(circle);
        // The handler reads menu, which is assigned below; it is set long before any click can
        // arrive.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setVisibility(startOpen ? View.VISIBLE : View.GONE);
        for (final MenuItem item : items) {
            TextView row = new TextView(activity);
            row.setText(item.title);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AppHelper.dpToPx(12), AppHelper.dpToPx(8), AppHelper.dpToPx(12), AppHelper.dpToPx(8));
            row.setTextColor(item.iconColor);
            row.setBackgroundColor(item.backgroundColor);
            row.setCompoundDrawablePadding(AppHelper.dpToPx(8));
            row.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.tint(activity, item.iconRes, item.iconColor), null, null, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is hidden before the listener runs, so a listener that reopens it
                    // is not undone.
                    if (!FabMenu.this.keepOpen) {
                        menu.setVisibility(View.GONE);
                    }
                    listener.onItemSelected(item.id);
                }
            });
            menu.addView(row);
        }
        // Adding with params here is what lets setAlignment and setMargins cast getLayoutParams to
        // RelativeLayout.LayoutParams.
        parent.addView(button, new RelativeLayout.LayoutParams(AppHelper.dpToPx(56), AppHelper.dpToPx(56)));
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The ABOVE rule fixes the list's vertical place; setAlignment only sets its side.
        menuParams.addRule(RelativeLayout.ABOVE, button.getId());
        parent.addView(menu, menuParams);
        // Starts at the bottom right with no inset; call setAlignment afterwards for the left
        // side.
        setAlignment(Side.RIGHT, 0);
    }

    /**
     * The button's margins, in dp.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        ((RelativeLayout.LayoutParams) button.getLayoutParams()).setMargins(AppHelper.dpToPx(left), AppHelper.dpToPx(top),
                AppHelper.dpToPx(right), AppHelper.dpToPx(bottom));
        button.requestLayout();
    }

    /**
     * Puts the button and the menu at the bottom, on the side; the menu's items are offset by inset
     * dp from that edge.
     */
    public void setAlignment(Side side, int inset) {
        // Both views get the same horizontal rule, so the list lines up over the button on the
        // chosen side.
        int rule = side == Side.LEFT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
        // Both side rules are removed first, so switching from LEFT to RIGHT never leaves both
        // rules set.
        buttonParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(rule);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) menu.getLayoutParams();
        menuParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        menuParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuParams.addRule(rule);
        // The inset pads both sides of the list equally; for example, inset 16 gives 16 dp on the
        // left and the right.
        menu.setPadding(AppHelper.dpToPx(inset), 0, AppHelper.dpToPx(inset), 0);
        button.requestLayout();
    }

    /**
     * Shows the button (show) or hides it, fading over the duration in ms.
     */
    public void animate(boolean show, long duration) {
        // Only the button's alpha changes; the list's visibility is left as it was.
        button.animate().alpha(show ? 1f : 0f).setDuration(duration).start();
    }
}
