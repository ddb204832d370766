/*
 * Stand-in for the payment service's access token: the token text that opens a checkout.
 */
package com.privonor.android.payments.data;

public final class AccessToken {
    private final String value;

    public AccessToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
