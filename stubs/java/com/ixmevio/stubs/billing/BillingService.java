package com.ixmevio.stubs.billing;

import android.content.Context;

/**
 * Stand-in for the payment service of the pay screen (no payment SDK is available to this build).
 * It never takes money: every payment answers "not paid". Tests may set {@link #paid} to true to
 * walk the paid path.
 */
public class BillingService {

    /** What {@link #pay} answers. Only tests set it. */
    public static boolean paid = false;

    /**
     * Asks for payment of an order. Returns true only when the order was paid.
     */
    public static boolean pay(Context context, String orderId, String amount, String subject) {
        return paid;
    }
}
