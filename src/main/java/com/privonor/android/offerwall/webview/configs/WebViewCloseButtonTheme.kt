/*
 * Pairs one color set for dark mode with one for light mode, and parcels them as two nested color
 * themes written back to back, dark first.
 */
package com.privonor.android.offerwall.webview.configs

import android.os.Parcel
import android.os.Parcelable

data class WebViewCloseButtonTheme(
    val colorsDark: WebViewCloseButtonColorTheme,
    val colorsLight: WebViewCloseButtonColorTheme
) : Parcelable {
    /**
     * Single-palette constructor. Both properties then hold the same instance.
     */
    constructor(colors: WebViewCloseButtonColorTheme)
            : this(colorsDark = colors, colorsLight = colors)

    companion object {
        // These hex literals exceed Int's range, so Kotlin types them as Long. toInt() keeps the
        // same 32-bit pattern as a signed Int. Both modes get identical values here.
        val default = WebViewCloseButtonTheme(
            colorsDark = WebViewCloseButtonColorTheme(
                backgroundColor = 0x80464B5B.toInt(),
                iconColor = 0xFFFFFFFF.toInt()
            ),
            colorsLight = WebViewCloseButtonColorTheme(
                backgroundColor = 0x80464B5B.toInt(),
                iconColor = 0xFFFFFFFF.toInt()
            )
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<WebViewCloseButtonTheme> {
            // Each nested read consumes two ints. The dark colors come from the first pair and the
            // light colors from the next.
            override fun createFromParcel(parcel: Parcel) =
                WebViewCloseButtonTheme(
                    colorsDark = WebViewCloseButtonColorTheme.CREATOR.createFromParcel(parcel),
                    colorsLight = WebViewCloseButtonColorTheme.CREATOR.createFromParcel(parcel)
                )

            override fun newArray(size: Int): Array<WebViewCloseButtonTheme?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Writes four ints in total: dark background, dark icon, light background, light icon.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        colorsDark.writeToParcel(out, flags)
        colorsLight.writeToParcel(out, flags)
    }
}
