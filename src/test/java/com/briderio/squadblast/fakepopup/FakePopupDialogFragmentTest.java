/*
 * Exercises the popup builder, which has the game activity start a ProxyActivity that then shows
 * the sheet as a DialogFragment tagged FakePopup. The tests do Android's part by hand: they take
 * the intent the game started, build the proxy from it and idle the main looper so that the
 * fragment shows. They check the sheet's texts and icons, the index a tap reports, that dismissing
 * reports a cancel, that the proxy finishes after either, the limit of four pending proxies, and
 * the binding's error for a missing view.
 */
package com.briderio.squadblast.fakepopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.briderio.squadblast.fakepopup.databinding.UserChoiceBillingCardViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FakePopupDialogFragmentTest {
    /**
     * The activity the sheets are opened from; the intents it starts are read back through its
     * shadow.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects what the click and cancel listeners report, in call order.
     */
    private final List<String> reported = new ArrayList<>();

    /**
     * Only the second choice has a payment icon; its title, logo and first payment icon are what
     * the first test looks for under the bottom button.
     */
    private FakePopupDialogFragment.Builder sheet() {
        return new FakePopupDialogFragment.Builder(game)
                .setTitle("Pay with")
                .setDescription("Choose a way to pay")
                .setFirstChoice(FakePopupDialogFragment.Builder.newChoice().setTitle("Store").setIcon("payment_icon_1_1"))
                .setSecondChoice(FakePopupDialogFragment.Builder.newChoice().setTitle("Card").setIcon("payment_icon_1_2").setPaymentIcon1("payment_icon_1_3"))
                .setOnClickListener((dialog, which) -> reported.add("which " + which))
                .setOnCancelListener(dialog -> reported.add("cancel"));
    }

    /** Starts the proxy activity that open() asked for, as Android would. */
    private ActivityController<ProxyActivity> startProxy() {
        // Each open() is expected to start one activity, so null here means nothing was started.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertNotNull("no proxy activity was started", next);
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, next).setup();
        // setup() brings the proxy to resumed, and idling the main looper lets the fragment
        // transaction run so that the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        return proxy;
    }

    private static Dialog dialogOf(ProxyActivity proxy) {
        // Finds the sheet by the tag FakePopup under which it is added.
        return ((DialogFragment) proxy.getSupportFragmentManager().findFragmentByTag("FakePopup")).getDialog();
    }

    @Test
    public void sheetShowsTheChoicesAndReportsTheTappedOne() {
        sheet().open();
        ActivityController<ProxyActivity> proxy = startProxy();
        Dialog dialog = dialogOf(proxy.get());
        // Lets any work on the common fork-join pool finish, then idles the main looper so that
        // whatever that work posted back is applied before the image checks.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        assertEquals("Pay with", ((TextView) dialog.findViewById(R.id.header_label)).getText().toString());
        assertEquals("Choose a way to pay", ((TextView) dialog.findViewById(R.id.description_label)).getText().toString());
        ViewGroup bottom = dialog.findViewById(R.id.bottom_button);
        assertEquals("Card", ((TextView) bottom.findViewById(R.id.card_view_label_title)).getText().toString());
        assertNotNull(((ImageView) bottom.findViewById(R.id.card_view_image_logo)).getDrawable());
        assertNotNull(((ImageView) bottom.findViewById(R.id.card_view_image_payment_0)).getDrawable());

        // The bottom button holds the second choice, so a tap on it reports which as 1, and the
        // proxy finishes once a choice is made.
        bottom.performClick();
        assertEquals(List.of("which 1"), reported);
        assertTrue(proxy.get().isFinishing());
        // Destroys the proxy so that it does not stay open after the test.
        proxy.destroy();
    }

    @Test
    public void dismissingTheSheetReportsCancel() {
        sheet().open();
        ActivityController<ProxyActivity> proxy = startProxy();

        ((DialogFragment) proxy.get().getSupportFragmentManager().findFragmentByTag("FakePopup")).dismiss();
        // Dismissing the fragment reports a cancel rather than a choice, and the proxy finishes
        // with it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("cancel"), reported);
        assertTrue(proxy.get().isFinishing());
        proxy.destroy();
    }

    @Test
    public void atMostFourProxiesArePendingAndClosingOneFreesItsId() {
        // Five opens in a row start only four proxies; the fifth is not started while four are
        // pending.
        for (int i = 0; i < 5; ++i) {
            sheet().open();
        }
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        assertEquals(4, started.size());

        // Destroying one proxy frees its id, so the next open starts a proxy again.
        Robolectric.buildActivity(ProxyActivity.class, started.remove(0)).setup().destroy();
        sheet().open();
        started.add(shadowOf(game).getNextStartedActivity());
        // After the remove the list holds three intents, so index 3 is the one from the new open.
        assertNotNull(started.get(3));

        // Destroys every proxy so that none stays pending for the next test.
        for (Intent intent : started) {
            Robolectric.buildActivity(ProxyActivity.class, intent).setup().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void proxyWithNothingToHandItselfToFinishes() {
        // A proxy started without the builder's intent has nothing to show and finishes in create.
        assertTrue(Robolectric.buildActivity(ProxyActivity.class).create().get().isFinishing());

        sheet().open();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Created with a saved-state Bundle, the proxy finishes even with a valid intent; building
        // it again without saved state and destroying it releases the id that open reserved.
        assertTrue(Robolectric.buildActivity(ProxyActivity.class, intent).create(new Bundle()).get().isFinishing());
        Robolectric.buildActivity(ProxyActivity.class, intent).setup().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindingNamesTheMissingView() {
        ViewGroup card = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.user_choice_billing_card_view, null);
        // With the title view removed, the generated binding throws, and its message names the
        // missing view by its full resource name.
        card.removeView(card.findViewById(R.id.card_view_label_title));

        NullPointerException error = assertThrows(NullPointerException.class, () -> UserChoiceBillingCardViewBinding.bind(card));
        assertEquals("Missing required view with ID: com.briderio.squadblast:id/card_view_label_title", error.getMessage());
    }
}
