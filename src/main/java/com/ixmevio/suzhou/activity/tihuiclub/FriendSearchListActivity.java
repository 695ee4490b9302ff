package com.ixmevio.suzhou.activity.tihuiclub;

import android.os.Bundle;

import com.ixmevio.suzhou.activity.SuZhouSafeActivity;

/**
 * 朋友搜索列表界面
 */
public class FriendSearchListActivity extends SuZhouSafeActivity {


    /**
     * Only sets up the base activity. No layout is set, so the screen stays empty.
     */
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);

    }
}
