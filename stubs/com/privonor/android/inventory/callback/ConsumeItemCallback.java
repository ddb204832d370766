/*
 * Stand-in for the inventory service's consumption callback.
 */
package com.privonor.android.inventory.callback;

public interface ConsumeItemCallback {
    void onSuccess();

    void onError(Throwable throwable, String errorMessage);
}
