/*
 * Chooses how the webview screen gets its bar colors: from the system, or from a given
 * WebViewThemeColors. Each subclass parcels itself with its own CREATOR, and nothing these methods
 * write names the subclass, so the reader must already know the concrete type.
 */
package com.privonor.android.offerwall.webview.configs

import android.os.Parcel
import android.os.Parcelable

sealed class WebViewThemeConfig : Parcelable {
    data object System : WebViewThemeConfig() {
        @JvmField
        val CREATOR: Parcelable.Creator<System> = object : Parcelable.Creator<System> {
            override fun createFromParcel(source: Parcel): System {
                // Reads the marker int that writeToParcel stores, so the parcel position stays in
                // step. Its value is never checked.
                source.readInt()
                return System
            }

            override fun newArray(size: Int): Array<System?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }
    }

    data class Manual(val colors: WebViewThemeColors) : WebViewThemeConfig() {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Manual> = object : Parcelable.Creator<Manual> {
                override fun createFromParcel(source: Parcel): Manual {
                    return Manual(WebViewThemeColors.CREATOR.createFromParcel(source))
                }

                override fun newArray(size: Int): Array<Manual?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes the colors inline with no header, so the Manual CREATOR can pass the same
            // parcel straight to WebViewThemeColors.CREATOR.
            colors.writeToParcel(dest, flags)
        }
    }

}
