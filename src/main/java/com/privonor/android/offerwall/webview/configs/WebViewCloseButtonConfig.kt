/*
 * Bundles a close-button theme with its offsets and parcels them by delegating to each part's own
 * writer and reader, theme first and then offsets. The parcel carries no field tags, so read order
 * must match write order exactly.
 */
package com.privonor.android.offerwall.webview.configs

import android.os.Parcel
import android.os.Parcelable

data class WebViewCloseButtonConfig(
    val theme: WebViewCloseButtonTheme,
    val offsets: WebViewCloseButtonOffsets = WebViewCloseButtonOffsets.default
) : Parcelable {
    companion object {
        /**
         * Takes the theme's default and, through the constructor's default argument, the offsets'
         * default.
         */
        val default = WebViewCloseButtonConfig(theme = WebViewCloseButtonTheme.default)

        @JvmField
        val CREATOR = object : Parcelable.Creator<WebViewCloseButtonConfig> {
            // Reads the theme and then the offsets from the parcel's current position, mirroring
            // writeToParcel.
            override fun createFromParcel(parcel: Parcel) =
                WebViewCloseButtonConfig(
                    WebViewCloseButtonTheme.CREATOR.createFromParcel(parcel),
                    WebViewCloseButtonOffsets.CREATOR.createFromParcel(parcel)
                )

            override fun newArray(size: Int): Array<WebViewCloseButtonConfig?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        theme.writeToParcel(out, flags)
        offsets.writeToParcel(out, flags)
    }
}
