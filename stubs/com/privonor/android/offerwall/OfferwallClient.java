/*
 * Stand-in for the offerwall client (an ad service, not rebuilt here). connect makes the client
 * ready; open shows, in place of the offers, a plain dialog on the activity that names the
 * placement and the user; shutdown ends readiness. Results come as an Either of an Error or the
 * value asked for.
 */
package com.privonor.android.offerwall;

import android.app.Activity;
import android.app.AlertDialog;

import com.privonor.android.mobile.Either;
import com.privonor.android.mobile.Error;

import java.util.function.Consumer;

public final class OfferwallClient {
    private final OfferwallClientSettings settings;
    private volatile boolean ready = false;

    private OfferwallClient(OfferwallClientSettings settings) {
        this.settings = settings;
    }

    public void connect(Consumer<Either<Error, OfferwallClient>> callback) {
        ready = true;
        callback.accept(Either.right(this));
    }

    /**
     * Refuses a client that is not connected. Missing placement or user IDs are taken from the
     * settings' defaults.
     */
    public Either<Error, OfferwallOpenParams> open(Activity activity, OfferwallOpenParams params, Consumer<Either<Error, OfferwallOpenParams>> callback) {
        if (!ready) {
            return Either.left(Error.of("The offerwall client is not connected"));
        }
        final String placementId = params.getPlacementId() != null ? params.getPlacementId() : settings.getDefaultPlacementId();
        final String userId = params.getUserId() != null ? params.getUserId() : settings.getDefaultUserId();
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("Offerwall")
                .setMessage(String.format("Placement: %s\nUser: %s", placementId, userId))
                .setPositiveButton(android.R.string.ok, null)
                .show());
        final Either<Error, OfferwallOpenParams> result = Either.right(params);
        callback.accept(result);
        return result;
    }

    public boolean isReady() {
        return ready;
    }

    public void shutdown() {
        ready = false;
    }

    public static final class Builder {
        private OfferwallClientSettings settings;

        public Builder withSettings(OfferwallClientSettings settings) {
            this.settings = settings;
            return this;
        }

        public OfferwallClient build() {
            return new OfferwallClient(settings);
        }
    }
}
