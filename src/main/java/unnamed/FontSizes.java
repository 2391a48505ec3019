package unnamed;

import android.content.SharedPreferences;

/**
 * The text sizes the user chose, as percentages of the normal size.
 */
public class FontSizes {
    private int messageTextZoom = 100;
    private int quotedTextZoom = 100;

    public void load(SharedPreferences prefs) {
        messageTextZoom = prefs.getInt("messageTextZoom", 100);
        quotedTextZoom = prefs.getInt("quotedTextZoom", 100);
    }

    public int getMessageTextZoom() {
        return messageTextZoom;
    }

    public int getQuotedTextZoom() {
        return quotedTextZoom;
    }
}
