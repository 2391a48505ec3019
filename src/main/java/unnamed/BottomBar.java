/*
 * Builds the bar in code and adds it to the given container. The bar holds one equal-width button
 * per item, then the round button that toggles that row of buttons. Clicks report the item's
 * actionId to the listener. The list is only used when it implements ScrollListenerRegistry, and
 * then scrolling hides the whole container, not just the bar.
 */
package unnamed;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A list's actions as a row of buttons at the bottom of the screen, each with its icon and title.
 * The round button shows and hides the row; unless sticky, the bar hides while the list scrolls.
 */
public class BottomBar {

    public interface Listener {
        void onActionSelected(int actionId);
    }

    public static class Item {
        public int backgroundColor;
        public int iconRes;
        public int iconColor;
        public String title;
        public int actionId;
    }

    public final LinearLayout itemsView;
    public final ImageView fab;

    public BottomBar(Activity activity, final Listener listener, ListView list, final ViewGroup container, int fabColor,
                     int fabIconRes, List<Item> items, boolean expanded, boolean sticky) {
        itemsView = new LinearLayout(activity);
        for (final Item item : items) {
            TextView button = new TextView(activity);
            // mutate gives this button its own drawable state, so the color filter does not tint
            // other uses of the same icon resource.
            Drawable icon = activity.getResources().getDrawable(item.iconRes).mutate();
            icon.setColorFilter(item.iconColor, PorterDuff.Mode.SRC_IN);
            // Puts the icon above the title.
            button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            button.setText(item.title);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundColor(item.backgroundColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionSelected(item.actionId);
                }
            });
            // Width 0 with weight 1 splits the row equally; four items, for example, each get a
            // quarter.
            itemsView.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // expanded only sets the starting state; after that, the round button toggles it.
        itemsView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        fab = new ImageView(activity);
        fab.setImageResource(fabIconRes);
        fab.setColorFilter(fabColor, PorterDuff.Mode.SRC_IN);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between VISIBLE and GONE; GONE also takes the row's space out of the
                // layout.
                itemsView.setVisibility(itemsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(itemsView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(fab);
        container.addView(bar);
        // A sticky bar, or a list that does not implement ScrollListenerRegistry, stays visible
        // while scrolling.
        if (!sticky && list instanceof ScrollListenerRegistry) {
            ((ScrollListenerRegistry) list).addAbsScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scroll state other than idle hides the container, and idle shows it
                    // again; anything else in the container hides along with the bar.
                    container.setVisibility(scrollState == SCROLL_STATE_IDLE ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }
}
