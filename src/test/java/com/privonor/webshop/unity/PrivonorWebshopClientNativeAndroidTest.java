/*
 * Robolectric tests of PrivonorWebshopClientNativeAndroid.OpenWebView, driven through open: a new
 * client on a set-up activity opens a URL with the options "{}", and each callback is recorded in
 * heard as "success ..." or "error ...". With FakeBrowser installed, the tests expect success
 * echoing the options and a started VIEW intent for the URL. With no FakeBrowser, they expect
 * exactly one error naming the URL.
 */
package com.privonor.webshop.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.privonor.FakeBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivonorWebshopClientNativeAndroidTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    private void open(String url) {
        // With checkActivities(true), Robolectric makes startActivity throw
        // ActivityNotFoundException when no activity resolves the intent, so
        // reportsAPageThatNothingOpens can reach the error path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new PrivonorWebshopClientNativeAndroid(activity).OpenWebView("{}", url,
                new PrivonorWebshopClientNativeAndroid.IPrivonorUnityBridgeJsonCallback() {
                    @Override public void onSuccess(String message) { heard.add("success " + message); }
                    @Override public void onError(String error) { heard.add("error " + error); }
                });
        // Runs any work posted to the main thread, so callbacks delivered there land in heard
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePageInABrowser() {
        FakeBrowser.install(activity, FakeBrowser.Offers.PAGES_ONLY);

        open("https://shop.test/item/1");

        assertEquals(List.of("success {}"), heard);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://shop.test/item/1", started.getDataString());
    }

    @Test
    public void reportsAPageThatNothingOpens() {
        open("https://shop.test/item/2");

        assertEquals(1, heard.size());
        // The actual message is passed as the assertion text, so a failure shows what was
        // reported.
        assertTrue(heard.get(0), heard.get(0).startsWith("error [OpenWebView] Failed to open (url='https://shop.test/item/2' error='"));
    }
}
