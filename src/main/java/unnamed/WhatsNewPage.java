/*
 * An immutable value object whose public fields are set once. id is what the listener is asked
 * about, and a logoRes of 0 means the controller's own logo is shown.
 */
package unnamed;

/**
 * One page of a What's New screen: its texts, its picture for each orientation, the label of its
 * close button and the build that brought the news.
 */
public class WhatsNewPage {

    public final String title;
    public final String text;
    public final int id;
    /**
     * These are image resource ids; the controller chooses one of the two each time it binds the
     * page, by the listener's isPortrait.
     */
    public final int portraitImageRes;
    public final int landscapeImageRes;
    public final int buildNumber;
    public final String closeText;
    public final int logoRes;

    public WhatsNewPage(String title, String text, int id, int portraitImageRes, int landscapeImageRes,
            int buildNumber, String closeText, int logoRes) {
        this.title = title;
        this.text = text;
        this.id = id;
        this.portraitImageRes = portraitImageRes;
        this.landscapeImageRes = landscapeImageRes;
        this.buildNumber = buildNumber;
        this.closeText = closeText;
        this.logoRes = logoRes;
    }
}
