/*
 * Calls the Unity bridge's ShowOfferwallNative with JSON arguments and records each callback as a
 * line of text. A valid call reports success with an empty JSON object and shows an alert dialog
 * naming the placement and the user, and each missing value gets its own error. The bridge keeps
 * its client in a state holder, which the tests read by reflection to check that the client is
 * reused until the log level changes.
 */
package com.privonor.offerwall.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.privonor.android.offerwall.OfferwallClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivonorOfferwallClientNativeAndroidTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PrivonorOfferwallClientNativeAndroid bridge = new PrivonorOfferwallClientNativeAndroid(activity);
    private final List<String> heard = new ArrayList<>();
    private final PrivonorOfferwallClientNativeAndroid.IPrivonorUnityBridgeJsonCallback callback =
            new PrivonorOfferwallClientNativeAndroid.IPrivonorUnityBridgeJsonCallback() {
                @Override public void onSuccess(String message) { heard.add("success " + message); }
                @Override public void onError(String error) { heard.add("error " + error); }
            };

    private void show(String json) {
        bridge.ShowOfferwallNative(json, callback);
        // Callbacks and the dialog are expected only after the main looper runs, so every call
        // idles it before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheOfferwallForThePlacementAndUser() {
        // The placement comes from settings.offerwallId and the user from the top-level userId.
        show("{\"settings\":{\"offerwallId\":\"p1\"},\"userId\":\"u1\",\"logLevel\":\"info\"}");

        assertEquals(List.of("success {}"), heard);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Placement: p1\nUser: u1", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void eachMissingValueHasItsOwnError() {
        // Missing settings, settings without offerwallId, a missing userId and input that is not
        // JSON each give their own message, heard in call order.
        show("{\"userId\":\"u1\"}");
        show("{\"settings\":{},\"userId\":\"u1\"}");
        show("{\"settings\":{\"offerwallId\":\"p1\"}}");
        show("{not json");

        assertEquals(List.of(
                "error No offerwall settings found",
                "error No placement ID found in settings",
                "error No user ID found in settings",
                "error No valid method arguments found"), heard);
    }

    /**
     * Reads the clientStateHolder field, calls get on the holder and then getClient on the state,
     * all by reflection, to reach the client the bridge is using.
     */
    private OfferwallClient currentClient() throws Exception {
        Field holderField = bridge.getClass().getDeclaredField("clientStateHolder");
        holderField.setAccessible(true);
        Object holder = holderField.get(bridge);
        Method get = holder.getClass().getDeclaredMethod("get");
        get.setAccessible(true);
        Object state = get.invoke(holder);
        Method getClient = state.getClass().getDeclaredMethod("getClient");
        getClient.setAccessible(true);
        return (OfferwallClient) getClient.invoke(state);
    }

    @Test
    public void clientIsKeptUntilTheLogLevelChanges() throws Exception {
        show("{\"settings\":{\"offerwallId\":\"p1\"},\"userId\":\"u1\",\"logLevel\":\"debug\"}");
        OfferwallClient first = currentClient();
        // " Debug " with spaces and a capital matches debug, so the client is kept even though the
        // placement and user change; leaving out logLevel counts as a change and yields a new
        // client.
        show("{\"settings\":{\"offerwallId\":\"p2\"},\"userId\":\"u2\",\"logLevel\":\" Debug \"}");
        assertSame(first, currentClient());
        show("{\"settings\":{\"offerwallId\":\"p2\"},\"userId\":\"u2\"}");
        assertNotSame(first, currentClient());

        assertEquals(List.of("success {}", "success {}", "success {}"), heard);
        // Every call succeeds, and the latest dialog shows the values from the last call.
        assertEquals("Placement: p2\nUser: u2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
