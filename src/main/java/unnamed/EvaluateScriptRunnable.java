/*
 * Runs from the task executor and hands the script to the web view's own message queue.
 */
package unnamed;

import android.webkit.WebView;

public class EvaluateScriptRunnable implements Runnable {
  public final WebView view;
  
  public final String script;
  
  public EvaluateScriptRunnable(WebView view, String script) {
    this.view = view;
    this.script = script;
  }
  
  @Override
  public void run() {
    // Posting to the view moves evaluation onto the thread that owns the view.
    this.view.post(new PostScriptAction(this));
  }
}
