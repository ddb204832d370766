/*
 * Stand-in for the payment service's client library (a billing service, not rebuilt here). The
 * intent it builds opens CheckoutActivity, the stand-in checkout, with the access token and the
 * sandbox flag; the checkout answers unpaid. Result reads a status and an invoice ID back from
 * the checkout's result intent.
 */
package com.privonor.android.payments;

import android.content.Context;
import android.content.Intent;

import com.privonor.android.payments.data.AccessToken;

public final class XPayments {
    static final String EXTRA_ACCESS_TOKEN = "access_token";
    static final String EXTRA_SANDBOX = "sandbox";
    static final String EXTRA_STATUS = "status";
    static final String EXTRA_INVOICE_ID = "invoice_id";

    private XPayments() {
    }

    public static IntentBuilder createIntentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    public enum Status {
        COMPLETED,
        CANCELLED,
        UNKNOWN
    }

    public static final class IntentBuilder {
        private final Context context;
        private AccessToken accessToken;
        private boolean isSandbox;

        IntentBuilder(Context context) {
            this.context = context;
        }

        public IntentBuilder accessToken(AccessToken accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public IntentBuilder isSandbox(boolean isSandbox) {
            this.isSandbox = isSandbox;
            return this;
        }

        public Intent build() {
            return new Intent(context, CheckoutActivity.class)
                    .putExtra(EXTRA_ACCESS_TOKEN, accessToken.getValue())
                    .putExtra(EXTRA_SANDBOX, isSandbox);
        }
    }

    public static final class Result {
        private final Status status;
        private final String invoiceId;

        private Result(Status status, String invoiceId) {
            this.status = status;
            this.invoiceId = invoiceId;
        }

        /**
         * No intent, or one without a known status, gives UNKNOWN.
         */
        public static Result fromResultIntent(Intent intent) {
            if (intent == null) {
                return new Result(Status.UNKNOWN, null);
            }
            Status status;
            try {
                status = Status.valueOf(intent.getStringExtra(EXTRA_STATUS));
            } catch (RuntimeException e) {
                status = Status.UNKNOWN;
            }
            return new Result(status, intent.getStringExtra(EXTRA_INVOICE_ID));
        }

        public Status getStatus() {
            return status;
        }

        public String getInvoiceId() {
            return invoiceId;
        }
    }
}
