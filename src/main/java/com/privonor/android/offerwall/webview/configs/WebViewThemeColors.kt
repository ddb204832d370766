/*
 * Holds the status bar and navigation bar colors for the webview screen and carries them through a
 * Parcel as two ints. writeToParcel writes the status color first and then the navigation color,
 * and CREATOR reads them back in that same order, so these two must always change together.
 */
package com.privonor.android.offerwall.webview.configs

import android.os.Parcel
import android.os.Parcelable

data class WebViewThemeColors(
    val statusBarColor: Int,
    val navigationBarColor: Int
) : Parcelable {
    companion object {
        /**
         * Builds a config that uses one color for both bars. The named defaults below are made
         * this way.
         */
        fun uniform(color: Int): WebViewThemeColors = WebViewThemeColors(
            statusBarColor = color,
            navigationBarColor = color
        )

        private val Default = 0xFF241E38.toInt()

        val DefaultLight = uniform(Default)

        val DefaultDark = uniform(Default)

        @JvmField
        val CREATOR: Parcelable.Creator<WebViewThemeColors> = object : Parcelable.Creator<WebViewThemeColors> {
            override fun createFromParcel(source: Parcel): WebViewThemeColors {
                return WebViewThemeColors(
                    statusBarColor = source.readInt(),
                    navigationBarColor = source.readInt()
                )
            }

            override fun newArray(size: Int): Array<WebViewThemeColors?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(statusBarColor)
            writeInt(navigationBarColor)
        }
    }
}
