/*
 * Runs each message through the subclass's handleMessageSafe and reports any Exception or Error
 * via HttpUtils instead of letting it escape the looper.
 */
package com.ixmevio.com179.base;

import android.os.Handler;
import android.os.Message;

import com.ixmevio.com179.util.HttpUtils;

public abstract class SafeHandler extends Handler{

	@Override
	public void handleMessage(Message msg) {
		try {
			handleMessageSafe(msg);
		}  catch (Exception e) {
			HttpUtils.reportException(e);
		} catch (Error e){
			HttpUtils.reportException(e);
		}
	}

	protected abstract void handleMessageSafe(Message msg);

}
