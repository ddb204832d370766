/*
 * Checks that each web view config writes to a Parcel and reads back as an equal object, using the
 * type's CREATOR, and that the default theme colors carry full alpha.
 */
package com.privonor.android.offerwall.webview.configs;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewConfigsParcelTest {
    /**
     * Writes the value, rewinds to position 0 and reads it with the CREATOR; the read must end
     * exactly at dataSize, so a reader that skips or over-reads a field fails even when equals
     * passes.
     */
    private static <T extends Parcelable> void assertRoundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertEquals(value, creator.createFromParcel(parcel));
            assertEquals(parcel.dataSize(), parcel.dataPosition());
        } finally {
            // Recycling in finally returns the parcel even when an assertion fails.
            parcel.recycle();
        }
    }

    @Test
    public void everyConfigReadsBackEqual() {
        // Every field gets a different value, so fields swapped on read give an object that is not
        // equal.
        WebViewCloseButtonColorTheme dark = new WebViewCloseButtonColorTheme(0x11223344, 0x55667788);
        WebViewCloseButtonColorTheme light = new WebViewCloseButtonColorTheme(0xFFEEDDCC, 0x01020304);
        assertRoundTrip(dark, WebViewCloseButtonColorTheme.CREATOR);
        assertRoundTrip(new WebViewCloseButtonOffsets(3, 21), WebViewCloseButtonOffsets.CREATOR);
        assertRoundTrip(new WebViewCloseButtonTheme(dark, light), WebViewCloseButtonTheme.CREATOR);
        assertRoundTrip(new WebViewCloseButtonConfig(new WebViewCloseButtonTheme(light, dark), new WebViewCloseButtonOffsets(7, 9)),
                WebViewCloseButtonConfig.CREATOR);
        // The companion default and the System singleton are round-tripped as well, the singleton
        // through its own CREATOR.
        assertRoundTrip(WebViewCloseButtonConfig.Companion.getDefault(), WebViewCloseButtonConfig.CREATOR);
        assertRoundTrip(new WebViewThemeColors(0x241E38, 0x102030), WebViewThemeColors.CREATOR);
        assertRoundTrip(WebViewThemeConfig.System.INSTANCE, WebViewThemeConfig.System.CREATOR);
        assertRoundTrip(new WebViewThemeConfig.Manual(new WebViewThemeColors(1, 2)), WebViewThemeConfig.Manual.CREATOR);
    }

    @Test
    public void defaultThemeColorsAreOpaque() {
        // Compares against the full ARGB int from Color.argb, so the default must carry an alpha
        // of 0xFF; a value built like the 0x241E38 one above, with alpha 0, would fail.
        assertEquals(Color.argb(0xFF, 0x24, 0x1E, 0x38), WebViewThemeColors.Companion.getDefaultLight().getStatusBarColor());
        assertEquals(0xFF, Color.alpha(WebViewThemeColors.Companion.getDefaultDark().getNavigationBarColor()));
    }
}
