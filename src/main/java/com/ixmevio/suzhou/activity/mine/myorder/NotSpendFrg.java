/*
 * Order list fragment whose requests carry status "20", set in onCreate before the first fetch.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 待消费
 */
public class NotSpendFrg extends AllOrderFrg {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = "20";
    }
}
