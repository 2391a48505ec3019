/*
 * Holds one preview card's root view and its child views; the children start as null and are set
 * when the card is bound.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one cluster preview card; {@link MessageListFragment.PreviewBinder#bindViews} finds them.
 */
public class PreviewItemView {
    public final View view;
    public TextView subjectView;
    public TextView snippetView;
    public TextView dateView;
    public ImageView starView;
    public View unreadView;
    public ImageView imailIconView;

    public PreviewItemView(View view) {
        this.view = view;
    }
}
