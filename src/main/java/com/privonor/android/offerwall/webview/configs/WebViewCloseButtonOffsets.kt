/*
 * Holds the close button's top and right offsets in dp as plain ints and parcels them as two ints,
 * top first.
 */
package com.privonor.android.offerwall.webview.configs

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Dimension

data class WebViewCloseButtonOffsets(
    @Dimension val topDp: Int,
    @Dimension val rightDp: Int,
) : Parcelable {
    companion object {
        /**
         * The default has a zero top offset and a 16 dp right offset.
         */
        val default = WebViewCloseButtonOffsets(topDp = 0, rightDp = 16)

        @JvmField
        val CREATOR = object : Parcelable.Creator<WebViewCloseButtonOffsets> {
            // Must read in the order writeToParcel writes. Swapping the two reads would compile
            // fine but silently exchange top and right.
            override fun createFromParcel(parcel: Parcel) =
                WebViewCloseButtonOffsets(
                    topDp = parcel.readInt(),
                    rightDp = parcel.readInt()
                )


            override fun newArray(size: Int): Array<WebViewCloseButtonOffsets?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(topDp)
        out.writeInt(rightDp)
    }
}
