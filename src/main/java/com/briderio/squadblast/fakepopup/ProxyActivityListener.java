/*
 * Callbacks for a proxy activity's creation and later destruction.
 */
package com.briderio.squadblast.fakepopup;

import android.app.Activity;

public interface ProxyActivityListener {
    void onProxyActivityOpened(Activity activity);

    void onProxyActivityClosed();
}
