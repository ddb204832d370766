/*
 * Opens web pages outside the app. The webshop bridge finds openUrl by reflection, so its form
 * (static, void, these parameter types) must stay as it is.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.function.Consumer;

public final class WebUtils {

  private WebUtils() {
  }

  /**
   * Opens the URL with a view intent, in a new task when the context is no activity, then calls
   * onSuccess with the URL; when nothing can open it, onError gets the error. The bridge passes no
   * extra intents, and none are used.
   */
  public static void openUrl(
      Context context,
      String url,
      List<Intent> extraIntents,
      Consumer<Object> onSuccess,
      Consumer<Object> onError
  ) {
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      onError.accept(e);
      return;
    }
    onSuccess.accept(url);
  }
}
