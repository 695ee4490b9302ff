package net.tsz.afinal.http;

/**
 * Stand-in for afinal's {@code AjaxCallBack} (the afinal library is not served by any registry).
 * {@link net.tsz.afinal.FinalHttp} calls one of these on the main thread: onSuccess with the response
 * body text, or onFailure with the cause and a message.
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
