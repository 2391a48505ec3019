/*
 * Each script is a JavaScript string for the message page to evaluate; the page must define
 * window.jsInterface and a global replaceImageSrc.
 */
package unnamed;

/**
 * Scripts run in a shown message's page: once it has loaded (it reports the body's height), and for
 * each image whose file has been downloaded (it points the image at its local path).
 */
public class WebScripts {
    public static final String onLoadScript = "window.jsInterface.setBodyHeight(document.body.scrollHeight);";

    /** The call of the page's replaceImageSrc with the image's JSON ({URLKey, LocalPathKey}). */
    public static String toScript(String json) {
        // json is inserted unquoted, so it must already be an object literal: {"a":1} gives
        // replaceImageSrc({"a":1});.
        return "replaceImageSrc(" + json + ");";
    }
}
