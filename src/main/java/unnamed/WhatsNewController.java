/*
 * The given pages are filtered once, at construction, through the listener's isPageVisible, and
 * position indexes the filtered list. showPage binds the current page into views found under root
 * and replaces their listeners each time. That lets setRootView move to a new view tree without
 * losing the position. The close button advances position and rebinds, and it reports
 * onCloseClicked only on the last page.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages the listener lets through, one at a time, in the views under a What's New
 * layout's root: the logo, the page's picture for the orientation, its title and text, a checkbox
 * when the listener wants one, Skip, and a close button that moves to the next page and, on the
 * last one, tells the listener.
 */
public class WhatsNewController {

    /**
     * Holds only the visible pages; if none are visible, nothing is ever shown.
     */
    private final List<WhatsNewPage> pages = new ArrayList<WhatsNewPage>();
    private final int logoRes;
    private final WhatsNewListener listener;
    private final String skipText;
    private int position;
    private View root;

    /**
     * startPage below 0 starts at the first page.
     */
    public WhatsNewController(Activity activity, View root, AppCompatDelegate helper, List<WhatsNewPage> pages,
            int logoRes, int loadingRes, WhatsNewListener listener, int startPage, int screenSize,
            int flags, String skipText) {
        for (WhatsNewPage page : pages) {
            if (listener.isPageVisible(page.id)) {
                this.pages.add(page);
            }
        }
        this.logoRes = logoRes;
        this.listener = listener;
        this.skipText = skipText;
        // Clamps startPage into the list. With 3 visible pages, 5 becomes 2 and -1 becomes 0. With
        // no pages, min gives -1 and max lifts it to 0.
        position = Math.max(0, Math.min(startPage, this.pages.size() - 1));
        setRootView(root);
        // This is called even when no page is visible and nothing was bound.
        listener.onShown();
    }

    /**
     * Shows the current page in a new view tree, e.g. after the layout changed with the
     * orientation.
     */
    public void setRootView(View root) {
        this.root = root;
        if (!pages.isEmpty()) {
            showPage();
        }
    }

    private void showPage() {
        // A page logoRes of 0 falls back to the controller's logo. The picture follows the
        // listener's current orientation each time this runs.
        final WhatsNewPage page = pages.get(position);
        ((ImageView) root.findViewById(R.id.whats_new_logo)).setImageResource(page.logoRes != 0 ? page.logoRes : logoRes);
        ((ImageView) root.findViewById(R.id.whats_new_image)).setImageResource(
                listener.isPortrait() ? page.portraitImageRes : page.landscapeImageRes);
        ((TextView) root.findViewById(R.id.whats_new_title)).setText(page.title);
        ((TextView) root.findViewById(R.id.whats_new_text)).setText(page.text);

        CheckBox checkBox = (CheckBox) root.findViewById(R.id.whats_new_checkbox);
        // The old listener is cleared first. A state change made while rebinding, including one
        // made in onCheckBoxCreated, then reports no onCheckBoxChanged.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(listener.hasCheckBox(page.id) ? View.VISIBLE : View.GONE);
        if (listener.hasCheckBox(page.id)) {
            listener.onCheckBoxCreated(checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    listener.onCheckBoxChanged(page.id, isChecked);
                }
            });
        }

        Button skip = (Button) root.findViewById(R.id.whats_new_skip);
        skip.setText(skipText);
        // Skip is rebound on every page but always does the same thing; the listener decides what
        // skipping means.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSkipClicked();
            }
        });

        Button close = (Button) root.findViewById(R.id.whats_new_close);
        close.setText(page.closeText);
        // The listener is asked once, when the page is bound, and is not asked again until
        // showPage runs again.
        close.setEnabled(listener.isCloseEnabled(page.id));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // page is the value captured for this page, while position is the live field. With
                // 3 pages at position 1, a click moves to 2, binds it, then reports page 2's id.
                if (position < pages.size() - 1) {
                    position++;
                    showPage();
                    listener.onPageSelected(pages.get(position).id);
                } else {
                    // On the last page, position stays put and the views are unchanged; ending the
                    // screen is left to the listener.
                    listener.onCloseClicked(page.id);
                }
            }
        });
    }
}
