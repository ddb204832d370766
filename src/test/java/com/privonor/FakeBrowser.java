/*
 * Registers one fake browser package in Robolectric's package manager, so that code querying it
 * sees a chosen level of support. The viewer activity answers https view intents in every case.
 * CUSTOM_TABS adds a service that answers the custom tabs action, and TRUSTED_WEB_ACTIVITIES adds
 * the Trusted Web Activities category to that same service filter.
 */
package com.privonor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowPackageManager;

/** Installs a browser in Robolectric's package manager, with the custom tabs service it offers. */
public final class FakeBrowser {
    public enum Offers { PAGES_ONLY, CUSTOM_TABS, TRUSTED_WEB_ACTIVITIES }

    public static void install(Context context, Offers offers) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        ComponentName viewer = new ComponentName("test.browser", "test.browser.Viewer");
        packageManager.addActivityIfNotPresent(viewer);
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        pages.addDataScheme("https");
        packageManager.addIntentFilterForActivity(viewer, pages);
        // PAGES_ONLY stops here, leaving a browser that opens pages but has no custom tabs
        // service.
        if (offers != Offers.PAGES_ONLY) {
            ComponentName tabs = new ComponentName("test.browser", "test.browser.Tabs");
            packageManager.addServiceIfNotPresent(tabs);
            IntentFilter service = new IntentFilter("android.support.customtabs.action.CustomTabsService");
            if (offers == Offers.TRUSTED_WEB_ACTIVITIES) {
                service.addCategory("androidx.browser.trusted.category.TrustedWebActivities");
            }
            packageManager.addIntentFilterForService(tabs, service);
        }
    }
}
