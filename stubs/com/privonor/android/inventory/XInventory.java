/*
 * Stand-in for the inventory service (a billing service, not rebuilt here). It holds how many of
 * each item the player owns; nothing can be bought here, so it starts empty. Results reach the
 * callback later, on the main thread, as a service's would.
 */
package com.privonor.android.inventory;

import android.os.Handler;
import android.os.Looper;

import com.privonor.android.inventory.callback.ConsumeItemCallback;

import java.util.HashMap;
import java.util.Map;

public final class XInventory {
    private static final Map<String, Long> ownedQuantities = new HashMap<>();

    private XInventory() {
    }

    /**
     * Lowers the owned quantity of the item and reports success, or reports an error when fewer
     * than the quantity are owned. The developer payload is not kept.
     */
    public static void consumeItem(String sku, long quantity, String developerPayload, ConsumeItemCallback callback) {
        final boolean consumed;
        synchronized (ownedQuantities) {
            final long owned = ownedQuantities.getOrDefault(sku, 0L);
            consumed = owned >= quantity;
            if (consumed) {
                ownedQuantities.put(sku, owned - quantity);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (consumed) {
                callback.onSuccess();
            } else {
                callback.onError(null, String.format("Item '%s' is not owned (quantity %d)", sku, quantity));
            }
        });
    }
}
