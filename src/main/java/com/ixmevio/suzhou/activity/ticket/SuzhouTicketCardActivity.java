/*
 * Screen that only runs the base activity's creation step and sets no layout or data of its own.
 */
package com.ixmevio.suzhou.activity.ticket;

import android.os.Bundle;

import com.ixmevio.com179.base.SafeActivity;

public class SuzhouTicketCardActivity extends SafeActivity {
	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
	}
}
