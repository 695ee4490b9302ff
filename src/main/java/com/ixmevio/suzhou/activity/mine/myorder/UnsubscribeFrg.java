/*
 * Reuses the parent order fragment, except that the inherited status field is set to "50" once the
 * parent's onCreate has run.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class UnsubscribeFrg extends AllOrderFrg {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status="50";
    }
}
