/*
 * Logging for the payment helpers.
 */
package com.privonor.android.mobile;

import android.util.Log;

import java.util.Locale;

public final class Logger {
  private static final String TAG = "Privonor";

  private Logger() {
  }

  /**
   * Always formats with Locale.US, even without arguments, so a literal percent sign must be
   * written as %%.
   */
  public static void errorD(String format, Object... args) {
    Log.e(TAG, String.format(Locale.US, format, args));
  }
}
