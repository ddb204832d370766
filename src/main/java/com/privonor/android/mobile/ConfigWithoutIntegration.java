/*
 * Settings used without a server-side integration. Payments.Activity says how the payment page is
 * shown: by the system, in a web view, in custom tabs or in a Trusted Web Activity.
 */
package com.privonor.android.mobile;

import java.util.function.Function;
import java.util.function.Supplier;

public final class ConfigWithoutIntegration {

  private ConfigWithoutIntegration() {
  }

  public static final class Payments {

    private Payments() {
    }

    public static final class Activity {
      private enum Kind { SYSTEM, WEB_VIEW, CUSTOM_TABS, TRUSTED_WEB_ACTIVITY }

      private final Kind kind;

      private Activity(Kind kind) {
        this.kind = kind;
      }

      public static Activity forWebView() {
        return new Activity(Kind.WEB_VIEW);
      }

      public static Activity forCustomTabs() {
        return new Activity(Kind.CUSTOM_TABS);
      }

      public static Activity forTrustedWebActivity() {
        return new Activity(Kind.TRUSTED_WEB_ACTIVITY);
      }

      public boolean isSystem() {
        return kind == Kind.SYSTEM;
      }

      public boolean isTrustedWebActivity() {
        return kind == Kind.TRUSTED_WEB_ACTIVITY;
      }

      /**
       * Calls the function for this activity's kind; the Trusted Web Activity one gets the
       * activity itself.
       */
      public <T> T fold(
          Supplier<T> onSystem,
          Supplier<T> onWebView,
          Supplier<T> onCustomTabs,
          Function<Activity, T> onTrustedWebActivity
      ) {
        switch (kind) {
          case SYSTEM:
            return onSystem.get();
          case WEB_VIEW:
            return onWebView.get();
          case CUSTOM_TABS:
            return onCustomTabs.get();
          default:
            return onTrustedWebActivity.apply(this);
        }
      }

      @Override
      public String toString() {
        return kind.name();
      }
    }
  }
}
