package unnamed;

/**
 * Takes the reply of a JsCallHandler to the page.
 */
public interface JsCallback {
}
