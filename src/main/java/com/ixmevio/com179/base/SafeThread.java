/*
 * Runs runSafe as the thread body and reports any Exception or Error via HttpUtils, so nothing
 * leaves the thread uncaught.
 */
package com.ixmevio.com179.base;

import com.ixmevio.com179.util.HttpUtils;

public abstract class SafeThread extends Thread{

	@Override
	public void run() {
		try {
			runSafe();
		}  catch (Exception e) {
			HttpUtils.reportException(e);
		} catch (Error e){
			HttpUtils.reportException(e);
		}
	}

	protected abstract void runSafe();

}
