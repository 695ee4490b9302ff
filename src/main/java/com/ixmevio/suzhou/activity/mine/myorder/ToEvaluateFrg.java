/*
 * Reuses AllOrderFrg for orders with status "30", shown as consumed on the detail screen, and
 * registers itself in ActivityUtil.toEvaluateFrg when created.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixmevio.com179.util.ActivityUtil;

/**
 * 待评价
 */
public class ToEvaluateFrg extends AllOrderFrg {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = "30";
        ActivityUtil.toEvaluateFrg = this;
    }
}
