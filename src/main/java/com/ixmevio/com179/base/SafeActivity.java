package com.ixmevio.com179.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.tihui.R;

/**
 * Base of the app's screens. onCreate and onKeyDown forward to their Safe hooks and report any
 * Exception or Error instead of passing it to the framework. Every other lifecycle method is left
 * to the framework, so subclasses override it directly and call super.
 */
public abstract class SafeActivity extends FragmentActivity {

	/** The title bar, found by setBarTitle or checkAndInitHead under getBarHead(). */
	protected HeaderLayout mHeaderLayout;
	/** True while the next list result replaces the rows instead of being appended. */
	protected boolean needClear = true;

	/**
	 * super.onCreate runs only if onCreateSafe calls onCreateSuper. The framework requires that
	 * call, so every subclass must make it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			onCreateSafe(savedInstanceState);
		} catch (Exception e) {
			HttpUtils.reportException(e);
		} catch (Error e) {
			HttpUtils.reportException(e);
		}
	}

	protected void onCreateSafe(Bundle savedInstanceState) {
	}

	protected void onCreateSuper(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			return onKeyDownSafe(keyCode, event);
		} catch (Exception e) {
			HttpUtils.reportException(e);
		} catch (Error e) {
			HttpUtils.reportException(e);
		}

		// Returns false when the hook throws, which tells the framework the key was not handled.
		return false;
	}

	protected boolean onKeyDownSafe(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/** The id of the title bar in this screen's layout. */
	protected int getBarHead() {
		return R.id.default_header;
	}

	protected void checkAndInitHead() {
		if (mHeaderLayout == null) {
			mHeaderLayout = (HeaderLayout) findViewById(getBarHead());
		}
	}

	public void setBarTitle(String title) {
		checkAndInitHead();
		if (mHeaderLayout != null) {
			mHeaderLayout.setBarTitle(title);
		}
	}
}
