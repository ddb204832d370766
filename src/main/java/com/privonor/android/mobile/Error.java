/*
 * An error message with an optional cause. toString gives the message, followed by the cause when
 * there is one; that text is what the bridges hand to the game.
 */
package com.privonor.android.mobile;

import java.util.Locale;

public final class Error {
  private final String message;
  private final Throwable cause;

  private Error(String message, Throwable cause) {
    this.message = message;
    this.cause = cause;
  }

  /**
   * Formats only when arguments are given, so a message that holds a '%' of its own is kept as it
   * is.
   */
  public static Error of(String format, Object... args) {
    return new Error(args.length == 0 ? format : String.format(Locale.US, format, args), null);
  }

  public static Error of(Throwable cause, String message) {
    return new Error(message, cause);
  }

  @Override
  public String toString() {
    return cause == null ? message : message + ": " + cause;
  }
}
