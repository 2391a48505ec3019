/*
 * Evaluates the runnable's script in its WebView and discards the result by passing a null
 * callback.
 */
package unnamed;

public class PostScriptAction implements Runnable {
  public final EvaluateScriptRunnable runnable;
  
  public PostScriptAction(EvaluateScriptRunnable runnable) {
    this.runnable = runnable;
  }
  
  @Override
  public void run() {
    this.runnable.view.evaluateJavascript(this.runnable.script, null);
  }
}
