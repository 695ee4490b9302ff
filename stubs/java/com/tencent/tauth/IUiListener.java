package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's {@code IUiListener} (the QQ SDK is not served by any registry).
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
