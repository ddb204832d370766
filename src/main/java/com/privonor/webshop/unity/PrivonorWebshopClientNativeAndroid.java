/*
 * Opens a URL by calling a static openUrl method found at runtime and reports the result through a
 * two-method callback. OpenWebView looks up the method, checks that it is static and returns void,
 * then invokes it with the activity, the URI and two consumers. Every outcome, whether success,
 * reported error or a reflection failure, reaches the callback on the main thread. The rawSettings
 * argument is only logged.
 */
package com.privonor.webshop.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.os.HandlerCompat;

import com.privonor.android.mobile.Either;
import com.privonor.android.mobile.Error;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class PrivonorWebshopClientNativeAndroid {

    public interface IPrivonorUnityBridgeJsonCallback {
        void onSuccess(String message);
        void onError(String error);
    }

    private final static String TAG = "PrivonorWebshopClientNativeAndroid";

    private final Activity activity;
    private final Handler mainThreadHandler = HandlerCompat.createAsync(Looper.getMainLooper());

    public PrivonorWebshopClientNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the caller's thread. Whether the callback fires depends on openUrl calling one of
     * the consumers, or on an exception being thrown here.
     */
    public void OpenWebView(String rawSettings, String uri, IPrivonorUnityBridgeJsonCallback callback) {
        Log.d(TAG, String.format(Locale.getDefault(), "[OpenWebView] Opening (url='%s' args='%s')..", uri, rawSettings));
        try {
            // the web utilities are resolved reflectively so the bridge works without a compile-time dependency
            final var kClass = Class.forName("com.privonor.android.mobile.WebUtils");
            // The lookup needs exactly these parameter types, or it throws NoSuchMethodException,
            // which the catch below reports.
            final Method method = kClass.getDeclaredMethod("openUrl",
                Context.class, String.class, List.class, Consumer.class, Consumer.class);

            // Invoking with a null receiver works only for a static method, so an instance method
            // is rejected early with a clear message.
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new NoSuchMethodException("Method signature mismatch");
            }

            if (method.getReturnType() != void.class) {
                throw new NoSuchMethodException("Method return type mismatch");
            }

            method.setAccessible(true);

            // Passes null for the list parameter; the cast-free List<?> type only has to satisfy
            // the reflective call.
            final List<?> extraIntents = null;

            // The value passed to the consumer is ignored, and the success payload is always an
            // empty JSON object. If onSuccess throws, the same callback's onError receives the
            // failure.
            var successConsumer = (Consumer<Object>)(result) -> {
                mainThreadHandler.post(() -> {
                    try {
                        callback.onSuccess(JsonHelper.EMPTY_JSON);
                    } catch (Exception e) {
                        callback.onError("[OpenWebView] Failed to invoke the success callback: " + e);
                    }
                });
            };

            // The error object is formatted with %s, so its toString text appears in the message
            // next to the URI.
            var errorConsumer = (Consumer<Object>)(error) -> {
                mainThreadHandler.post(() -> {
                    callback.onError(String.format(Locale.getDefault(),
                        "[OpenWebView] Failed to open (url='%s' error='%s')", uri, error));
                });
            };

            // An exception thrown inside openUrl arrives wrapped by the reflection call and is
            // caught together with lookup failures.
            method.invoke(null, activity, uri, extraIntents, successConsumer, errorConsumer);
        } catch (Exception e) {
            // Any failure is posted rather than called directly, so the callback runs on the main
            // thread here too.
            mainThreadHandler.post(() -> {
                callback.onError(String.format(Locale.getDefault(), "[OpenWebView] Failed to open (url='%s'):\n%s", uri, e));
            });
        }
    }

    private static final class JsonHelper {
        public static final String EMPTY_JSON = "{}";

        public static Either<Error, JSONObject> parse(String rawJson) {
            try {
                // An empty string is parsed as {}, and a parse failure or a null argument becomes
                // a Left holding "Failed to parse JSON".
                return Either.right(new JSONObject(rawJson.isEmpty() ? EMPTY_JSON : rawJson));
            } catch (Exception e) {
                return Either.left(Error.of(e, "Failed to parse JSON"));
            }
        }

        public static Optional<JSONObject> getChildObject(JSONObject json, String childName) {
            try {
                return Optional.ofNullable(json.optJSONObject(childName));
            } catch (Exception e) {
                Log.d(TAG, Error.of("Failed to get a child JSON object: %s", childName).toString(), e);
                return Optional.empty();
            }
        }

        public static Optional<String> jsonToString(JSONObject json, String key) {
            try {
                return Optional.of(json.getString(key));
            } catch (Exception e) {
                return Optional.empty();
            }
        }

        public static Optional<Integer> jsonToInt(JSONObject json, String key) {
            try {
                return Optional.of(json.getInt(key));
            } catch (Exception e) {
                return Optional.empty();
            }
        }

        public static Optional<Boolean> jsonToBoolean(JSONObject json, String key) {
            try {
                return Optional.of(json.getBoolean(key));
            } catch (Exception e) {
                return Optional.empty();
            }
        }

        private static String jsonToLogLevel(JSONObject json) {
            // Returns an empty string when "logLevel" is absent.
            return json.optString("logLevel", "");
        }
    }
}
