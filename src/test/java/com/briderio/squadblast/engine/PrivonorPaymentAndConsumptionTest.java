/*
 * Checks the Privonor payment and item consumption calls on the Unity player activity, as seen by
 * a listener that records each callback as a line of text. A payment starts the CheckoutActivity
 * under request code 1 and ends through onActivityResult. Consumptions report back only after the
 * main looper runs, so those tests idle it before reading. Both flows refuse blank input before
 * starting and allow only one pending call at a time.
 */
package com.briderio.squadblast.engine;

import static com.briderio.squadblast.engine.CustomUnityPlayerActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.privonor.android.inventory.XInventory;
import com.privonor.android.payments.CheckoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivonorPaymentAndConsumptionTest {
    /** Records what a listener heard, one line per call. */
    static final class Heard implements CustomUnityPlayerActivity.PrivonorPaymentListener, CustomUnityPlayerActivity.PrivonorConsumeListener {
        /**
         * Both listener interfaces declare onSuccess and onError: the no-argument onSuccess
         * belongs to consumption and the one that takes an invoice ID belongs to payment, so one
         * list can record either flow.
         */
        final List<String> calls = new ArrayList<>();
        @Override public void onSuccess(String invoiceId) { calls.add("success " + invoiceId); }
        @Override public void onCanceled() { calls.add("canceled"); }
        @Override public void onSuccess() { calls.add("success"); }
        @Override public void onError(String error) { calls.add("error " + error); }
    }

    /**
     * Builds the result data for a completed checkout: status COMPLETED together with the given
     * invoice_id.
     */
    private static Intent paid(String invoiceId) {
        return new Intent().putExtra("status", "COMPLETED").putExtra("invoice_id", invoiceId);
    }

    @Test
    public void paymentRoundTripThroughTheCheckout() {
        CustomUnityPlayerActivity activity = launch("");
        List<Integer> forwarded = new ArrayList<>();
        activity.setActivityResultListener((requestCode, resultCode, data) -> forwarded.add(requestCode));
        Heard heard = new Heard();

        // The sandbox flag and the token must reach the checkout intent as the sandbox and
        // access_token extras, started under request code 1.
        activity.startPrivonorPayment("token-1", true, heard);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(CheckoutActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("token-1", started.intent.getStringExtra("access_token"));
        assertTrue(started.intent.getBooleanExtra("sandbox", false));

        // Runs the real CheckoutActivity on that intent; it is already finishing after create, and
        // the result it leaves is reported to the payment listener as canceled.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, started.intent).create().get();
        assertTrue(checkout.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());

        assertEquals(List.of("canceled"), heard.calls);
        // The same result also reaches the game's own activity result listener, so the payment
        // flow does not swallow request code 1.
        assertEquals(List.of(1), forwarded);
    }

    @Test
    public void paymentResults() {
        CustomUnityPlayerActivity activity = launch("");
        Heard heard = new Heard();
        activity.startPrivonorPayment("t", false, heard);
        // Each result is delivered before the next start, because a second start while one payment
        // is pending is refused.
        activity.onActivityResult(1, Activity.RESULT_OK, paid("inv-7"));
        activity.startPrivonorPayment("t", false, heard);
        // A completed status with an empty invoice ID counts as an error, not a success.
        activity.onActivityResult(1, Activity.RESULT_OK, paid(""));
        activity.startPrivonorPayment("t", false, heard);
        // RESULT_CANCELED with no data is reported as Internal error, unlike the checkout's own
        // cancel result in the round-trip test, which is reported as canceled.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);

        assertEquals(List.of("success inv-7", "error Purchase has been completed, but invoice ID is absent", "error Internal error"), heard.calls);
    }

    @Test
    public void paymentsRefusedAndPendingKept() {
        CustomUnityPlayerActivity activity = launch("");
        Heard pending = new Heard();
        Heard refused = new Heard();

        // The empty token is refused before anything starts, so the next call can still begin a
        // payment, and the third call is refused because that payment is pending.
        activity.startPrivonorPayment("", false, refused);
        activity.startPrivonorPayment("t", false, pending);
        activity.startPrivonorPayment("t", false, refused);
        // A result under request code 2 is not the payment's, so the payment stays pending until
        // the code 1 result arrives.
        activity.onActivityResult(2, Activity.RESULT_OK, paid("other"));
        activity.onActivityResult(1, Activity.RESULT_OK, paid("inv-1"));

        assertEquals(List.of("error Payment token is absent", "error Another payment flow is pending"), refused.calls);
        assertEquals(List.of("success inv-1"), pending.calls);
    }

    @SuppressWarnings("unchecked")
    private static void own(String sku, long quantity) throws Exception {
        Field owned = XInventory.class.getDeclaredField("ownedQuantities");
        owned.setAccessible(true);
        ((Map<String, Long>) owned.get(null)).put(sku, quantity);
    }

    @Test
    public void consumption() throws Exception {
        CustomUnityPlayerActivity activity = launch("");
        Heard heard = new Heard();

        activity.consumePrivonorItem("gem", heard);
        // The callback arrives only once the main looper runs; an unowned SKU gives an error whose
        // text starts with the SKU in quotes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.calls.size());
        assertTrue(heard.calls.get(0), heard.calls.get(0).startsWith("error Item 'gem' is not owned"));

        // Owning a quantity of 1 is enough for the consumption to succeed.
        own("coin", 1);
        activity.consumePrivonorItem("coin", heard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", heard.calls.get(1));
    }

    @Test
    public void consumptionsRefused() throws Exception {
        CustomUnityPlayerActivity activity = launch("");
        Heard pending = new Heard();
        Heard refused = new Heard();
        own("coin", 1);

        // All three calls are made before the looper runs, so the second is still pending when the
        // third arrives and the third is refused; the empty SKU is refused at once.
        activity.consumePrivonorItem("", refused);
        activity.consumePrivonorItem("coin", pending);
        activity.consumePrivonorItem("coin", refused);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("error A valid item SKU is required for item consumption", "error Another item consumption is pending"), refused.calls);
        assertEquals(List.of("success"), pending.calls);
    }
}
