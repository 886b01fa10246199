package qa.MozaicGO.Android.utils;

/**
 * Result callback of an asynchronous job. e is null on success; on failure it is normally a
 * NetworManager.Error carrying the server's code.
 */
public interface CompletionBlock {

	public void onComplete(Exception e);
}
