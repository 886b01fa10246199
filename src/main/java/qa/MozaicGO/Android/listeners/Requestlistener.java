/*
 * Callback pair for the outcome of a request, carrying its type code and the result text.
 */
package qa.MozaicGO.Android.listeners;

public interface Requestlistener {

	public void onSuccess(int type, String result);
	
	public void onError(int type, String result);
}
