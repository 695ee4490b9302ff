package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share's {@code SHARE_MEDIA} (the Umeng SDK is not served by any registry): the
 * platforms this app names.
 */
public enum SHARE_MEDIA {
	WEIXIN
}
