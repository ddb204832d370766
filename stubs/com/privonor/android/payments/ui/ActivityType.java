/*
 * Stand-in for the payment library's ways of showing the payment page, from the weakest to the
 * strongest; BrowserUtils relies on that order.
 */
package com.privonor.android.payments.ui;

public enum ActivityType {
    WEB_VIEW,
    CUSTOM_TABS,
    TRUSTED_WEB_ACTIVITY
}
