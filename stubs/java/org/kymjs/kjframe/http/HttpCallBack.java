package org.kymjs.kjframe.http;

/**
 * Stand-in for KJFrame's {@code org.kymjs.kjframe.http.HttpCallBack} (KJFrame is not served by any
 * registry). {@link org.kymjs.kjframe.KJHttp} calls one of these on the main thread.
 */
public abstract class HttpCallBack {

	/** The body text of a 2xx response. */
	public void onSuccess(String t) {
	}

	/** errorNo is the HTTP status code, or -1 when no response came. */
	public void onFailure(int errorNo, String strMsg) {
	}
}
