/*
 * Stand-in for the payment service's checkout screen. Nothing can be paid here, so it answers at
 * once as cancelled, with no invoice.
 */
package com.privonor.android.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class CheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED,
                new Intent().putExtra(XPayments.EXTRA_STATUS, XPayments.Status.CANCELLED.name()));
        finish();
    }
}
