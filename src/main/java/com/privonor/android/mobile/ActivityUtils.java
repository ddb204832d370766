/*
 * Picks the payment activity kind to launch, starting from a requested configuration or from a
 * shared default that asks for a Trusted Web Activity. Non-system requests are mapped to an
 * ActivityType and passed with the context to BrowserUtils.deduceActivityType. The deduced type
 * then chooses the configuration returned, and deduction failures fall back to a web view.
 */
package com.privonor.android.mobile;

import android.content.Context;

import com.privonor.android.payments.ui.ActivityType;
import com.privonor.android.payments.ui.utils.BrowserUtils;

public final class ActivityUtils {

  public static ConfigWithoutIntegration.Payments.Activity getDefaultActivity() {
    return DefaultActivityHolder.INSTANCE;
  }

  public static ConfigWithoutIntegration.Payments.Activity adjustForOptimalActivity(
      Context context,
      ConfigWithoutIntegration.Payments.Activity activity
  ) {
    // A null request means no preference, so the TWA default is used.
    if (activity == null) {
      activity = getDefaultActivity();
    }

    // System activities are returned unchanged, with no deduction.
    if (!activity.isSystem()) {
      ActivityType preferredType = convActivityToActivityType(activity);
      ActivityType actType;

      try {
        actType = BrowserUtils.deduceActivityType(context, preferredType);
      } catch (Exception e) {
        actType = ActivityType.WEB_VIEW;

        Logger.errorD(
            "Failed to deduce an activity type on the preferred configuration, falling back to `%s` (type=%s activity=%s)",
            actType,
            preferredType,
            activity
        );
      }

      switch (actType) {
        case WEB_VIEW:
          activity = ConfigWithoutIntegration.Payments.Activity.forWebView();

          break;

        case CUSTOM_TABS:
          activity = ConfigWithoutIntegration.Payments.Activity.forCustomTabs();

          break;

        case TRUSTED_WEB_ACTIVITY:
          // A deduced TWA keeps the caller's own TWA configuration; any other request is replaced
          // by the default TWA one.
          if (!activity.isTrustedWebActivity()) {
            activity = getDefaultActivity();
          }

          break;

        // Any other deduced type leaves activity as it was.
        default:
          break;
      }
    }

    return activity;
  }

  public static ActivityType convActivityToActivityType(ConfigWithoutIntegration.Payments.Activity activity) {
    // fold takes one lambda per kind; the first yields null, so callers must handle a null result.
    // adjustForOptimalActivity calls this only for non-system activities.
    return activity
        .fold(
            () -> null,
            () -> ActivityType.WEB_VIEW,
            () -> ActivityType.CUSTOM_TABS,
            (ta) -> ActivityType.TRUSTED_WEB_ACTIVITY
        );
  }

  /**
   * The nested holder delays creating the default until getDefaultActivity first touches it, then
   * shares that one instance.
   */
  private static final class DefaultActivityHolder {

    public static final ConfigWithoutIntegration.Payments.Activity INSTANCE =
        ConfigWithoutIntegration.Payments.Activity.forTrustedWebActivity();

  }
}
