package com.ixmevio.com179.widget;

/**
 * Implemented by callers that react to a wheel value change.
 */
public interface OnWheelChangedListener
{
	            

	/**
	 * 滚轮改变监听接口
	 * @param wheel 滚轮
	 * @param oldValue 开始值
	 * @param newValue 结束值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
	
}
