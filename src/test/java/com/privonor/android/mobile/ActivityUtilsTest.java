/*
 * Checks how ActivityUtils picks the way the payment page is shown, given what the installed
 * browsers support, with FakeBrowser setting that support. A request is kept when a browser
 * supports it, and a null request gives the default or the best supported kind. With no browser,
 * or with no context to query, the web view is used.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.privonor.FakeBrowser;
import com.privonor.android.payments.ui.ActivityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Maps the chosen activity to its ActivityType, so that results built by different factories
     * can be compared by kind.
     */
    private static ActivityType typeOf(ConfigWithoutIntegration.Payments.Activity activity) {
        return ActivityUtils.convActivityToActivityType(activity);
    }

    @Test
    public void noRequestGivesTheDefaultTrustedWebActivity() {
        FakeBrowser.install(context, FakeBrowser.Offers.TRUSTED_WEB_ACTIVITIES);

        // The same instance is expected: with Trusted Web Activity support and no request, the
        // default object itself comes back.
        assertSame(ActivityUtils.getDefaultActivity(), ActivityUtils.adjustForOptimalActivity(context, null));
    }

    @Test
    public void aSupportedTrustedWebActivityIsKept() {
        FakeBrowser.install(context, FakeBrowser.Offers.TRUSTED_WEB_ACTIVITIES);
        ConfigWithoutIntegration.Payments.Activity own = ConfigWithoutIntegration.Payments.Activity.forTrustedWebActivity();

        assertSame(own, ActivityUtils.adjustForOptimalActivity(context, own));
    }

    @Test
    public void requestsGiveWayToWhatTheBrowsersSupport() {
        FakeBrowser.install(context, FakeBrowser.Offers.CUSTOM_TABS);
        // The browser offers custom tabs but not Trusted Web Activities, so both a null request
        // and a custom tabs request end as custom tabs.
        assertEquals(ActivityType.CUSTOM_TABS, typeOf(ActivityUtils.adjustForOptimalActivity(context, null)));
        assertEquals(ActivityType.CUSTOM_TABS, typeOf(ActivityUtils.adjustForOptimalActivity(context,
                ConfigWithoutIntegration.Payments.Activity.forCustomTabs())));
    }

    @Test
    public void withNoBrowserCustomTabsBecomeTheWebView() {
        // No browser is installed in this test, so even an explicit custom tabs request gives way
        // to the web view.
        assertEquals(ActivityType.WEB_VIEW, typeOf(ActivityUtils.adjustForOptimalActivity(context,
                ConfigWithoutIntegration.Payments.Activity.forCustomTabs())));
    }

    @Test
    public void failedDeductionFallsBackToTheWebView() {
        // With a null context nothing can be queried, and the result is the web view rather than
        // an exception.
        assertEquals(ActivityType.WEB_VIEW, typeOf(ActivityUtils.adjustForOptimalActivity(null, null)));
    }
}
