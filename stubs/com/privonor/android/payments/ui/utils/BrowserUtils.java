/*
 * Stand-in for the payment library's browser helper. It asks the package manager for the installed
 * browsers (activities that view https URLs) and for their custom tabs services: a browser with
 * such a service supports custom tabs, and one whose service also has the Trusted Web Activity
 * category supports those.
 */
package com.privonor.android.payments.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.privonor.android.payments.ui.ActivityType;

import java.util.List;

public final class BrowserUtils {
    private static final String ACTION_CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";
    private static final String CATEGORY_TRUSTED_WEB_ACTIVITY = "androidx.browser.trusted.category.TrustedWebActivities";

    private BrowserUtils() {
    }

    /**
     * Gives the preferred type when an installed browser supports it, else the next weaker one that
     * is supported, down to the web view, which needs no browser.
     */
    public static ActivityType deduceActivityType(Context context, ActivityType preferred) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> browsers = packageManager.queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), 0);
        for (int i = preferred.ordinal(); i > ActivityType.WEB_VIEW.ordinal(); --i) {
            final ActivityType type = ActivityType.values()[i];
            final Intent service = new Intent(ACTION_CUSTOM_TABS_SERVICE);
            if (type == ActivityType.TRUSTED_WEB_ACTIVITY) {
                service.addCategory(CATEGORY_TRUSTED_WEB_ACTIVITY);
            }
            for (ResolveInfo browser : browsers) {
                service.setPackage(browser.activityInfo.packageName);
                if (!packageManager.queryIntentServices(service, 0).isEmpty()) {
                    return type;
                }
            }
        }
        return ActivityType.WEB_VIEW;
    }
}
