/*
 * Subclasses the Umeng socialize WeChat callback activity, adding no behaviour of its own.
 */
package com.ixmevio.com179.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
