/*
 * The controller asks this listener about each page's visibility, checkbox, close button and the
 * orientation, and reports every click to it. Because the listener is Serializable, whatever it
 * holds must be serializable too.
 */
package unnamed;

import android.widget.CheckBox;

import java.io.Serializable;

/**
 * What a What's New screen decides and hears from its {@link WhatsNewController}; the int is the
 * page's id. It is kept in the screen's saved state.
 */
public interface WhatsNewListener extends Serializable {

    void onCloseClicked(int pageId);

    boolean isPageVisible(int pageId);

    void onShown();

    void onPageSelected(int pageId);

    void onCheckBoxChanged(int pageId, boolean isChecked);

    boolean isPortrait();

    void onSkipClicked();

    boolean hasCheckBox(int pageId);

    void onCheckBoxCreated(CheckBox doNotShowAgainCheckbox);

    boolean isCloseEnabled(int pageId);
}
