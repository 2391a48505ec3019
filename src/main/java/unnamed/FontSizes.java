/*
 * Holds the user's text sizes. Message and quoted zooms are percentages loaded from preferences,
 * with 100 as the default. setViewTextSize applies a size in sp unless it is FONT_DEFAULT.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text sizes the user chose: the message's as percentages of the normal size, the lists' in sp,
 * where {@link #FONT_DEFAULT} keeps a view's own size.
 */
public class FontSizes {
    public static final int FONT_DEFAULT = -1;

    private int messageTextZoom = 100;
    private int quotedTextZoom = 100;
    /**
     * Always FONT_DEFAULT, so getFolderNameSize returns -1 and setViewTextSize leaves folder names
     * at their layout size.
     */
    private final int folderName = FONT_DEFAULT;

    public void load(SharedPreferences prefs) {
        // Missing keys fall back to 100, the unscaled size.
        messageTextZoom = prefs.getInt("messageTextZoom", 100);
        quotedTextZoom = prefs.getInt("quotedTextZoom", 100);
    }

    public int getMessageTextZoom() {
        return messageTextZoom;
    }

    public int getQuotedTextZoom() {
        return quotedTextZoom;
    }

    public int getFolderNameSize() {
        return folderName;
    }

    public void setViewTextSize(TextView view, int size) {
        // For example, size 14 sets 14 sp, and -1 leaves the view unchanged.
        if (size != FONT_DEFAULT) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
