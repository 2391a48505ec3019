/*
 * Declares a handler that takes a named action with parameters and a callback, and reports whether
 * it is available.
 */
package unnamed;

import java.util.HashMap;

public interface JsCallHandler {
  void dispatch(String action, HashMap<String, Object> params, JsCallback callback);
  
  boolean isAvailable();
}
