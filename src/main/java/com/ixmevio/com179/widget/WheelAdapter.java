/*
 * Read-only source of item count, per-index text and maximum length.
 */
package com.ixmevio.com179.widget;

public interface WheelAdapter
{
	int getItemsCount();//滚轮共有条目个数
	
	String getItem(int index);//获取索引对应的文本
	
	
	int getMaximumLength();//获取最大长度
}
