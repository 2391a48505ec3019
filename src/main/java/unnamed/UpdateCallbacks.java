/*
 * Callback interface with eight methods for begin, start, stop, pause, progress, error, result and
 * finish events. The abstract modifiers change nothing, since interface methods are already
 * abstract.
 */
package unnamed;

public abstract interface UpdateCallbacks
{
	public abstract void onBegin(String path);
	public abstract void onStart();
	public abstract void onStop();
	public abstract void onError(String error);
	public abstract void onProgress(String state, String info);
	public abstract void onResult(int taskId, String path, String result);
	public abstract void onPause();
	public abstract void onFinish();
}
