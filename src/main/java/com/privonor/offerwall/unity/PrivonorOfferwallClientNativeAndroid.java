/*
 * Opens an offerwall from a JSON settings string and reports the outcome through a two-method
 * callback. ShowOfferwallNative parses the JSON, builds client settings, then reuses or replaces
 * the cached OfferwallClient, and finally calls connect and open on it. Failures at any step turn
 * into a single Error that reportError hands to the callback. The cached client and its settings
 * live in a synchronized holder, and isLogAllowed reads that holder so that logging follows the
 * log level of the current client. Callback methods always run on the main looper through
 * mainThreadHandler.
 */
package com.privonor.offerwall.unity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.os.HandlerCompat;

import com.privonor.android.mobile.Either;
import com.privonor.android.mobile.Error;
import com.privonor.android.offerwall.OfferwallClient;
import com.privonor.android.offerwall.OfferwallClientSettings;
import com.privonor.android.offerwall.OfferwallOpenParams;
import com.privonor.android.offerwall.util.LogLevel;

import java.util.Optional;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class PrivonorOfferwallClientNativeAndroid {

    /**
     * Callback receiving either a JSON result string or an error string; this class only ever
     * calls it from the main thread.
     */
    public interface IPrivonorUnityBridgeJsonCallback {
        void onSuccess(String message);
        void onError(String error);
    }

    private final static String TAG = "PrivonorOfferwallClientNativeAndroid";

    private final Activity activity;
    private final AsyncClientStateHolderSafe clientStateHolder = new AsyncClientStateHolderSafe();
    /**
     * Handler on the main looper, used to deliver every callback result on the main thread
     * whatever thread the client calls back on.
     */
    private final Handler mainThreadHandler = HandlerCompat.createAsync(Looper.getMainLooper());

    public PrivonorOfferwallClientNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    /**
     * Expects JSON such as {"settings":{"offerwallId":"p1"},"userId":"u1","logLevel":"info"}: the
     * placement ID is read from the "settings" child object, but userId and logLevel are read from
     * the top level. The first missing value stops the chain with its own error message.
     */
    public void ShowOfferwallNative(String rawSettings, IPrivonorUnityBridgeJsonCallback callback) {
        Log.d(TAG, Error.of("ShowOfferwallNative: %s", rawSettings).toString());
        // A parse failure is logged with its cause, but the caller only receives the generic "No
        // valid method arguments found".
        JsonHelper.parse(rawSettings)
            .mapLeft(error -> {
                Log.e(TAG, Error.of("ShowOfferwallNative: " + error).toString());
                return Error.of("No valid method arguments found");
            })
            .flatMapRight(json -> Either.ofOptional(JsonHelper.getChildObject(json, "settings"), () -> Error.of("No offerwall settings found"))
                .flatMapRight(settings -> Either.ofOptional(JsonHelper.jsonToString(settings, "offerwallId"), () -> Error.of("No placement ID found in settings"))
                    .flatMapRight(placementId -> Either.ofOptional(JsonHelper.jsonToString(json, "userId"), () -> Error.of("No user ID found in settings"))
                        .flatMapRight(userId -> {
                            var logLevel = LogLevel.ERROR;
                            // The level text is lowercased and trimmed, so " Debug " selects
                            // DEBUG. A missing key gives an empty string, and any unknown text
                            // matches no case, so ERROR stays in effect.
                            switch (JsonHelper.jsonToLogLevel(json).toLowerCase().trim()) {
                                case "verbose": logLevel = LogLevel.VERBOSE; break;
                                case "debug": logLevel = LogLevel.DEBUG; break;
                                case "info": logLevel = LogLevel.INFO; break;
                                case "warn": logLevel = LogLevel.WARN; break;
                                case "error": logLevel = LogLevel.ERROR; break;
                            }
                            try {
                                return Either.right(new OfferwallClientSettings.Builder()
                                    .withLogLevel(logLevel)
                                    .withDefaultPlacementId(placementId)
                                    .withDefaultUserId(userId)
                                    .build()
                                );
                            } catch (Exception e) {
                                return Either.left(Error.of(e, "Failed to parse the offerwall settings"));
                            }
                        })
                    )
                )
            )
            .flatMapRight(newSettings -> {
                // The cached client is reused across calls unless the log level differs, so a new
                // placement or user ID alone never creates a new client.
                var clientState = clientStateHolder.get();
                if (clientState != null && clientState.getSettings().getLogLevel() != newSettings.getLogLevel()) {
                    // a changed log level requires a new client instance; the old one is shut down
                    clientStateHolder.shutdown();
                    clientState = null;
                }
                if (clientState == null) {
                    try {
                        var newClient = new OfferwallClient.Builder()
                            .withSettings(newSettings)
                            .build();
                        clientState = new ClientState(newClient, newSettings);
                    } catch (Exception e) {
                        // If building fails, clientState stays null, and the set below clears any
                        // previously cached client.
                        logError("Failed to configured the offerwall client:\n" + e);
                    }
                }

                // Writing the state back also covers the reuse case, where it stores the same
                // instance again.
                clientStateHolder.set(clientState);

                return Either.ofNullable(clientState, () -> Error.of("No valid offerwall client available"))
                    .flatMapRight(readyState -> {
                        try {
                            // The open parameters take placement and user from this call's
                            // settings, not from the cached client's settings, so a reused client
                            // still opens with the latest IDs.
                            return Either.right(new OpenParams(
                                readyState.getClient(),
                                new OfferwallOpenParams.Builder()
                                    .withPlacementId(newSettings.getDefaultPlacementId())
                                    .withUserId(newSettings.getDefaultUserId())
                                    .build()
                            ));
                        } catch (Exception e) {
                            return Either.left(Error.of("Failed to generated offerwall open parameters"));
                        }
                    });
            })
            .voidFold(
                error -> reportError(error, callback),
                openParams -> openParams.client.connect(connectResult -> connectResult
                    .voidFold(
                        error -> reportError(error, callback),
                        connected -> openParams.client.open(activity, openParams.params, openResult -> openResult.voidFold(
                            error -> reportError(error, callback),
                            opened -> {
                                // The open callback is reached only after connect and open both
                                // succeed. An empty JSON object is the fixed success payload.
                                Log.d(TAG, "ShowOfferwallNative: Successfully opened offerwall:\n" + rawSettings);
                                mainThreadHandler.post(() -> callback.onSuccess(JsonHelper.EMPTY_JSON));
                            })
                        ).voidFold(
                            error -> reportError(error, callback),
                            openStarted -> Log.d(TAG, "ShowOfferwallNative: Successfully started opening offerwall:\n" + rawSettings))
                    )
            )
        );
    }

    /**
     * Logging here depends on the current client's level, so with no cached client nothing is
     * logged, but callback.onError still runs on the main thread.
     */
    private void reportError(Error error, IPrivonorUnityBridgeJsonCallback callback) {
        mainThreadHandler.post(() -> {
            final var errorStr = error.toString();
            logError(errorStr);
            callback.onError(errorStr);
        });
    }

    /**
     * Returns false when there is no client or no level is set. Otherwise a message is allowed
     * when the configured level sorts at or before the requested level in LogLevel's order.
     */
    private boolean isLogAllowed(LogLevel logLevel) {
        final var clientState = clientStateHolder.get();
        return clientState != null
            && clientState.getSettings().getLogLevel() != null
            && clientState.getSettings().getLogLevel().compareTo(logLevel) <= 0;
    }

    private void logDebug(String msg) {
        if (isLogAllowed(LogLevel.DEBUG)) {
            Log.d(TAG, msg);
        }
    }

    private void logError(String msg) {
        if (isLogAllowed(LogLevel.ERROR)) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Holds the client state shared among threads; every access is synchronized.
     */
    private final static class AsyncClientStateHolderSafe {
        /**
         * Null until ShowOfferwallNative has built a client; also reset to null when client
         * creation fails or shutdown runs.
         */
        private ClientState state = null;

        public void set(ClientState state) {
            synchronized (this) {
                this.state = state;
            }
        }

        public ClientState get() {
            synchronized (this) {
                return state;
            }
        }

        /**
         * Only the read of the field is locked; the readiness check runs on the copied reference
         * outside the lock.
         */
        public ClientState getOrThrowIfNotReady() {
            final ClientState state;
            synchronized (this) {
                state = this.state;
            }
            if (state == null || !state.getClient().isReady()) {
                throw new IllegalStateException("The offer client is not available or hasn't been initialized");
            }
            return state;
        }

        /**
         * Takes and clears the state in one locked step, so a second call sees null. It returns
         * true only when a ready client was actually shut down.
         */
        public boolean shutdown() {
            final ClientState state;
            synchronized (this) {
                state = this.state;
                this.state = null;
            }
            if (state != null && state.getClient().isReady()) {
                state.getClient().shutdown();
                return true;
            }
            return false;
        }
    }

    private static final class JsonHelper {
        public static final String EMPTY_JSON = "{}";

        public static Either<Error, JSONObject> parse(String rawJson) {
            try {
                // An empty string is treated as {}, so later lookups fail with "not found" errors
                // rather than a parse error. A null argument throws inside the try and becomes a
                // Left.
                return Either.right(new JSONObject(rawJson.isEmpty() ? EMPTY_JSON : rawJson));
            } catch (Exception e) {
                return Either.left(Error.of(e, "Failed to parse JSON"));
            }
        }

        public static Optional<JSONObject> getChildObject(JSONObject json, String childName) {
            try {
                // optJSONObject yields null when the key is missing or not an object, and both
                // cases become an empty Optional.
                return Optional.ofNullable(json.optJSONObject(childName));
            } catch (Exception e) {
                Log.d(TAG, Error.of("Failed to get a child JSON object: %s", childName).toString(), e);
                return Optional.empty();
            }
        }

        public static Optional<String> jsonToString(JSONObject json, String key) {
            try {
                // getString throws when the key is missing, and that exception becomes an empty
                // Optional instead of reaching the caller.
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
            // Defaults to an empty string, which falls through the level switch and leaves ERROR
            // in place.
            return json.optString("logLevel", "");
        }
    }

    /**
     * Keeps the client together with the settings it was built from, so the log-level comparison
     * can tell whether the client must be rebuilt.
     */
    private final static class ClientState {
        private final OfferwallClient client;
        private final OfferwallClientSettings settings;

        public ClientState(OfferwallClient client, OfferwallClientSettings settings) {
            this.client = client;
            this.settings = settings;
        }

        public OfferwallClient getClient() {
            return client;
        }

        public OfferwallClientSettings getSettings() {
            return settings;
        }
    }

    /**
     * Carries the client and its open parameters from the settings stage to the connect/open stage
     * of the Either chain.
     */
    private final static class OpenParams {
        public final OfferwallClient client;
        public final OfferwallOpenParams params;

        public OpenParams(OfferwallClient client, OfferwallOpenParams params) {
            this.client = client;
            this.params = params;
        }
    }
}
