/*
 * Wraps the TabActivity lifecycle and key callbacks so that each override calls a matching ...Safe
 * hook inside a try block and reports any Exception or Error through HttpUtils instead of
 * crashing. The wrappers do not call the platform methods themselves. For onCreate, onResume,
 * onStop, onPause and onDestroy the default Safe hooks are empty, so a subclass reaches the
 * framework only by calling the matching ...Super method from its hook. Key presses and activity
 * results follow the same shape, and onKeyDownSafe defaults to the framework behaviour.
 */
package com.ixmevio.com179.base;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixmevio.com179.util.HttpUtils;

public abstract class SafeTabActivity extends TabActivity {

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
	
	/**
	 * Subclasses must call onCreateSuper from here, normally first; Android requires
	 * super.onCreate during onCreate and throws SuperNotCalledException when it is skipped.
	 */
	protected void onCreateSafe(Bundle savedInstanceState){}

	protected void onCreateSuper(Bundle savedInstanceState){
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
		
		// When the hook fails, the key is reported as not handled.
		return false;
	}

	/**
	 * By default this keeps the framework's key handling. It and onKeyDownSuper call the same
	 * super method, so an override can still reach it.
	 */
	protected boolean onKeyDownSafe(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode,event);
	}
	
	protected boolean onKeyDownSuper(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode,event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			onActivityResultSafe(requestCode,resultCode,data);
		} catch (Exception e) {
			HttpUtils.reportException(e);
		} catch (Error e) {
			HttpUtils.reportException(e);
		}
	}

	protected void onActivityResultSafe(int requestCode, int resultCode,Intent data) {}

	protected void onActivityResultSuper(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	protected void onResume() {
		try {
			onResumeSafe();
		} catch (Exception e) {
			HttpUtils.reportException(e);
		} catch (Error e) {
			HttpUtils.reportException(e);
		}
	}

	/**
	 * The rule for onCreateSafe applies here too: a subclass that overrides a lifecycle hook must
	 * call its ...Super method, because the wrapper does not.
	 */
	protected void onResumeSafe(){}

	protected void onResumeSuper() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		try {
			onStopSafe();
		} catch (Exception e) {
			HttpUtils.reportException(e);
		} catch (Error e) {
			HttpUtils.reportException(e);
		}
	}
	
	protected void onStopSafe() { }
	
	protected void onStopSuper() {
		super.onStop();
	}

	@Override
	public void onPause() {
		try {
			onPauseSafe();
		} catch (Exception e) {
			HttpUtils.reportException(e);
		} catch (Error e) {
			HttpUtils.reportException(e);
		}
	}
	
	protected void onPauseSafe() { }
	
	protected void onPauseSuper() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		try {
			onDestroySafe();
		} catch (Exception e) {
			HttpUtils.reportException(e);
		} catch (Error e) {
			HttpUtils.reportException(e);
		}
	}

	protected void onDestroySafe(){}

	protected void onDestroySuper() {
		super.onDestroy();
	}
	
}
