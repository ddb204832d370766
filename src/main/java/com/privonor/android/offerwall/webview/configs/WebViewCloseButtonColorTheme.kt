/*
 * Holds the close button's background and icon colors as packed color ints and writes them to a
 * Parcel as two consecutive ints, background first and then icon.
 */
package com.privonor.android.offerwall.webview.configs

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

data class WebViewCloseButtonColorTheme(
    @ColorInt val backgroundColor: Int,
    @ColorInt val iconColor: Int,
) : Parcelable {

    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(backgroundColor)
        out.writeInt(iconColor)
    }

    /**
     * The companion is named CREATOR, which is the static field name Parcelable lookup requires.
     * createFromParcel reads the ints in the same order writeToParcel writes them, so the two must
     * change together.
     */
    companion object CREATOR : Parcelable.Creator<WebViewCloseButtonColorTheme> {
        override fun createFromParcel(parcel: Parcel) =
            WebViewCloseButtonColorTheme(
                backgroundColor = parcel.readInt(),
                iconColor = parcel.readInt(),
            )

        override fun newArray(size: Int): Array<WebViewCloseButtonColorTheme?> = arrayOfNulls(size)
    }
}
