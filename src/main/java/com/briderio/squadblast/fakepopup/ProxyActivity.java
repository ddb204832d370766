/*
 * Opens a blank activity and hands it to a listener, so callers can show UI on an activity of
 * their own. open has the singleton manager take a free id, store the listener under it and start
 * the activity with that id in its intent. onCreate finds and removes the entry for that id and
 * calls onProxyActivityOpened; onDestroy calls onProxyActivityClosed, which frees the id. An id is
 * held from open until the activity is destroyed, so at most four proxies can be pending or open
 * at once.
 */
package com.briderio.squadblast.fakepopup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * An activity that hands itself to a pending listener once it has been created.
 */
public final class ProxyActivity extends AppCompatActivity {
    private ProxyActivityListener listener = null;

    /**
     * Throws when all ids are taken.
     */
    public static void open(
            Activity senderActivity,
            ProxyActivityListener listener)
            throws Exception {
        PendingActivityManager.getInstance().startActivity(senderActivity, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches outside the window do not finish the activity, so only its listener decides when
        // it ends.
        setFinishOnTouchOutside(false);

        // A recreated activity has no listener to receive it, because its entry was removed on
        // first creation, so it closes itself.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        var pendingActivity = PendingActivityManager.getInstance().ejectPendingActivity(getIntent());
        // No entry matches this intent's id, or the intent has no id, so there is nothing to hand
        // the activity to.
        if (pendingActivity == null) {
            finish();
            return;
        }

        listener = pendingActivity.listener;
        listener.onProxyActivityOpened(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set only when onCreate found its entry, so a proxy that closed itself early reports
        // nothing and frees no id.
        if (listener != null) {
            listener.onProxyActivityClosed();
        }
    }

    /**
     * A basic scheduler for opening activities that utilizes Android intents.
     */
    private static final class PendingActivityManager {
        public static PendingActivityManager getInstance() {
            return InstanceHolder.instance;
        }

        public void startActivity(Activity caller, ProxyActivityListener listener) throws Exception {
            int id = idAllocator.alloc();
            // An id of 0 from the allocator means all MAX_NUM_ACTIVITIES ids are in use.
            if (id <= 0) {
                throw new Exception(String.format("Too many pending proxy activities (max=%d)", idAllocator.getMaxCount()));
            }

            var intent = new Intent(caller, ProxyActivity.class);
            intent.putExtra(INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID, id);

            // Suppresses the transition so the proxy appears without an animation of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // Wraps the caller's listener so the id returns to the allocator before the caller
            // hears that the activity closed.
            var wrappedListener = new ProxyActivityListener() {
                @Override
                public void onProxyActivityOpened(Activity activity) {
                    listener.onProxyActivityOpened(activity);
                }

                @Override
                public void onProxyActivityClosed() {
                    idAllocator.free(id);
                    listener.onProxyActivityClosed();
                }
            };

            // The entry is stored before the activity is started, so it is in place when onCreate
            // looks it up.
            pendingActivities.add(new PendingActivity(id, wrappedListener));
            caller.startActivity(intent);
        }

        /**
         * Removes the matching entry, so each id is claimed by one activity only. An id of 0, the
         * default when the extra is missing, never matches.
         */
        public PendingActivity ejectPendingActivity(Intent intent) {
            var id = intent.getIntExtra(INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID, 0);
            if (id > 0) {
                for (int i = 0; i < pendingActivities.size(); ++i) {
                    var pendingActivity = pendingActivities.get(i);
                    if (pendingActivity.id == id) {
                        pendingActivities.remove(i);
                        return pendingActivity;
                    }
                }
            }
            return null;
        }

        /**
         * The holder class defers creating the manager until getInstance is first called.
         */
        private static final class InstanceHolder {
            public static final PendingActivityManager instance = new PendingActivityManager();
        }

        private static final int MAX_NUM_ACTIVITIES = 4;

        // A generic extra name that can be used to show that an activity is opened by the "pending" manager.
        private static final String INTERNAL_INTENT_EXTRA_PENDING_ACTIVITY_ID = String.format("%08X", 0x121CC827);

        private final FreeIdList idAllocator = new FreeIdList(MAX_NUM_ACTIVITIES);
        private final ArrayList<PendingActivity> pendingActivities = new ArrayList<>();
    }

    private static final class PendingActivity {
        public final int id;
        public final ProxyActivityListener listener;

        public PendingActivity(int id, ProxyActivityListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }
}
