/*
 * Shows a two-choice bottom sheet whose title, description, choice labels and icons come from a
 * Builder, and reports which choice was tapped or that the sheet was dismissed. Builder.open
 * starts a ProxyActivity; once that activity reports itself opened, a fragment is built around it
 * and shown on its fragment manager, with the activity's finish as the destroy callback, so the
 * activity ends when the sheet ends. onCreateView binds text and wires the two cards, onStart
 * sizes the sheet, and onDestroyView either lets a click stand or reports a cancel. Drawables are
 * looked up by name, decoded off the main thread and shared through a per-fragment cache, so views
 * asking for the same drawable trigger one decode.
 */
package com.briderio.squadblast.fakepopup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.briderio.squadblast.fakepopup.databinding.UserChoiceBillingBottomSheetBinding;
import com.briderio.squadblast.fakepopup.databinding.UserChoiceBillingCardViewBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class FakePopupDialogFragment extends BottomSheetDialogFragment {
    private static final String TAG = "FakePopup";
    /**
     * Width-to-height ratio that reflow applies to the pixel height cap to get the width cap.
     */
    private static final double ASPECT_RATIO = 1.074766355140187;
    /**
     * Height cap in density-independent pixels; reflow converts it to pixels for the current
     * display.
     */
    private static final int MAX_HEIGHT_IN_DP = 350;
    /**
     * Static so that decode callbacks finishing on pool threads can post image updates to the main
     * thread from any instance.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private final FragmentManager fragmentManager;
    /**
     * When Builder.open creates the fragment, this finishes the proxy activity. It runs once,
     * either on a card click or on a dismissal without a click.
     */
    private final Runnable onDestroyCallback;
    private final Builder builder;
    /**
     * Keyed by resource id. A value is Pending while its decode runs and holds subscribers, then
     * is replaced by Completed. Every access locks this map, because decodes finish on pool
     * threads.
     */
    private final Map<Integer, BitmapCacheEntry> drawableIdToBitmapCache = new HashMap<>();
    private UserChoiceBillingBottomSheetBinding binding;
    /**
     * Set by a card click so that onDestroyView can tell a choice from a dismissal and skip the
     * cancel path.
     */
    private boolean clicked = false;

    /**
     * Private: instances come only from Builder.open, after the proxy activity exists, because the
     * fragment manager belongs to that activity.
     */
    private FakePopupDialogFragment(
            FragmentManager fragmentManager,
            Runnable onDestroyCallback,
            Builder builder) {
        this.fragmentManager = fragmentManager;
        this.onDestroyCallback = onDestroyCallback;
        this.builder = builder;
    }

    /**
     * Shows the sheet on the proxy activity's fragment manager stored at construction.
     */
    void show() {
        show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = UserChoiceBillingBottomSheetBinding.inflate(inflater, container, false);

        // Without a client listener the cards get no click handlers, so tapping them does nothing
        // and only a dismissal ends the sheet.
        if (builder.onClickListener != null) {
            // The flag is set before the destroy callback finishes the activity, so the
            // onDestroyView that follows neither reports a cancel nor runs the callback a second
            // time.
            var onClickListener = (DialogInterface.OnClickListener) (dialog, which) -> {
                clicked = true;
                if (onDestroyCallback != null) {
                    onDestroyCallback.run();
                }
                builder.onClickListener.onClick(dialog, which);
            };

            // The top card reports which = 0 and the bottom card which = 1, matching firstChoice
            // and secondChoice.
            binding.topButton.cardView.setOnClickListener(view -> {
                onClickListener.onClick(getDialog(), 0);
            });
            binding.bottomButton.cardView.setOnClickListener(view -> {
                onClickListener.onClick(getDialog(), 1);
            });
        }

        // A null title or description keeps whatever text the layout already has.
        if (builder.title != null) {
            binding.headerLabel.setText(builder.title);
        }

        if (builder.description != null) {
            binding.descriptionLabel.setText(builder.description);
        }

        setupChoice(builder.firstChoice, binding.topButton);
        setupChoice(builder.secondChoice, binding.bottomButton);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the finished view tree is not held. Image updates use weak
        // references for the same reason.
        binding = null;
        // Dismissal without a choice: finish the host activity and tell the client the sheet was
        // cancelled. The flag reset lets a later view of this fragment start clean.
        if (!clicked) {
            if (onDestroyCallback != null) {
                onDestroyCallback.run();
            }
            if (builder.onCancelListener != null) {
                builder.onCancelListener.onCancel(getDialog());
            }
        }
        clicked = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so the theme overlay is applied here
        // rather than in onStart.
        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_FakePopup_BottomSheetDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a material BottomSheetDialog has the sheet container that reflow looks up.
        if (getDialog() instanceof BottomSheetDialog) {
            reflow((BottomSheetDialog) getDialog());
        }
    }

    /**
     * Caps the sheet's size and opens it fully expanded. Example: at a display density of 2.0, 350
     * dp becomes a 700 px height cap and a width cap of (int)(700 × 1.0747…) = 752 px. Skipping
     * the collapsed state makes a downward drag hide the sheet instead of leaving it half open.
     */
    private void reflow(BottomSheetDialog dialog) {
        var view = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (view != null) {
            int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_HEIGHT_IN_DP, requireActivity().getResources().getDisplayMetrics());
            int maxWidth = (int) (maxHeight * ASPECT_RATIO);
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(view);
            behavior.setMaxWidth(maxWidth);
            behavior.setMaxHeight(maxHeight);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
    }

    /**
     * A null choice leaves its card as laid out. The five payment slots map index-for-index onto
     * payment image views 0 to 4. Unset slots stay null and setupImageView skips them.
     */
    private void setupChoice(Builder.Choice choice, UserChoiceBillingCardViewBinding cardViewBinding) {
        if (choice == null) {
            return;
        }

        if (choice.title != null) {
            cardViewBinding.cardViewLabelTitle.setText(choice.title);
        }

        setupImageView(cardViewBinding.cardViewImageLogo, choice.iconDrawableName);
        setupImageView(cardViewBinding.cardViewImagePayment0, choice.paymentIconDrawableNames[0]);
        setupImageView(cardViewBinding.cardViewImagePayment1, choice.paymentIconDrawableNames[1]);
        setupImageView(cardViewBinding.cardViewImagePayment2, choice.paymentIconDrawableNames[2]);
        setupImageView(cardViewBinding.cardViewImagePayment3, choice.paymentIconDrawableNames[3]);
        setupImageView(cardViewBinding.cardViewImagePayment4, choice.paymentIconDrawableNames[4]);
        setupImageView(cardViewBinding.cardViewImageAuxIcon, choice.auxIconDrawableName);
    }

    /**
     * Resolves the drawable by name in this app's package and shows it asynchronously. A detached
     * fragment has no context, so the request is logged and dropped. An empty or null name leaves
     * the image view unchanged.
     */
    private void setupImageView(ImageView imageView, String drawableName) {
        var context = getContext();
        if (context == null) {
            Log.e(TAG, "Failed to setup an image view because the context is not available (name='" + drawableName + "')");
            return;
        }

        if (TextUtils.isEmpty(drawableName)) {
            return;
        }

        var drawableId = getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

        // Runs on whichever thread completes the entry: the calling thread on a cache hit, or a
        // pool thread after a fresh decode. It posts to the main thread because views may only be
        // changed there. It reads the weak reference only inside the post, since the view may be
        // gone by then.
        var callback = (BiConsumer<WeakReference<ImageView>, BitmapCacheEntry.Completed>) (imageViewWeakRef, completed) -> {
            Log.d(TAG, "Setting a bitmap from a cache entry (name='" + drawableName + "')");
            if (completed.bitmap != null) {
                sMainHandler.post(() -> {
                    if (imageViewWeakRef.get() != null) {
                        imageViewWeakRef.get().setImageBitmap(completed.bitmap);
                    } else {
                        Log.w(TAG, "Tried to set an image view, but it's been destroyed (name='" + drawableName + "')");
                    }
                });
            } else {
                Log.e(TAG, "Failed to decode an image for an image view (name='" + drawableName + "')");
            }
        };

        // Weak, so a slow decode does not keep a destroyed view alive.
        var imageViewWeakRef = new WeakReference<>(imageView);

        // Three cases under one lock. A finished entry is applied at once. A running entry gains a
        // subscriber. A new id gets a Pending entry before its decode starts, so a second request
        // for the same id during the decode joins it instead of decoding again.
        synchronized (drawableIdToBitmapCache) {
            if (drawableIdToBitmapCache.containsKey(drawableId)) {
                Log.d(TAG, "Requested drawable is already in the cache (name='" + drawableName + "')");
                var cacheEntry = drawableIdToBitmapCache.get(drawableId);
                if (cacheEntry instanceof BitmapCacheEntry.Pending) {
                    ((BitmapCacheEntry.Pending) cacheEntry).subscribe(completed -> callback.accept(imageViewWeakRef, completed));
                } else {
                    callback.accept(imageViewWeakRef, (BitmapCacheEntry.Completed) cacheEntry);
                }
            } else {
                Log.d(TAG, "Requested drawable is not in the cache, loading (name='" + drawableName + "')");
                var cacheEntry = new BitmapCacheEntry.Pending();
                drawableIdToBitmapCache.put(drawableId, cacheEntry);
                cacheEntry.subscribe(completed -> callback.accept(imageViewWeakRef, completed));
                // The decode is queued on the main thread first and only then handed to the common
                // fork-join pool, so it never runs on the calling stack or blocks the main thread.
                sMainHandler.post(() -> {
                    ForkJoinPool.commonPool().execute(() -> {
                        var bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                        Runnable nextCallback = null;
                        // Swaps Pending for Completed under the lock and takes its subscriber
                        // list. Any request arriving afterwards sees Completed and applies the
                        // bitmap itself, rather than subscribing to a list that will not be read
                        // again.
                        synchronized (drawableIdToBitmapCache) {
                            if (drawableIdToBitmapCache.containsKey(drawableId)) {
                                var pending = drawableIdToBitmapCache.get(drawableId);
                                if (pending instanceof BitmapCacheEntry.Pending) {
                                    var callbacks = ((BitmapCacheEntry.Pending) pending).callbacks;
                                    var completed = new BitmapCacheEntry.Completed(bitmap);
                                    drawableIdToBitmapCache.put(drawableId, completed);
                                    Log.d(TAG, "Finished processing a bitmap cache entry (name='" + drawableName + "')");
                                    nextCallback = () -> callbacks.forEach(c -> c.accept(completed));
                                } else {
                                    Log.e(TAG, "Wrong bitmap cache entry type '" + pending.getClass().getSimpleName() + "' (expected='" + BitmapCacheEntry.Pending.class.getSimpleName() + "' name='" + drawableName + "')");
                                }
                            } else {
                                Log.e(TAG, "Bitmap cache entry is missing (name='" + drawableName + "')");
                            }
                        }
                        // Subscribers run after the lock is released, so their work does not block
                        // other threads waiting on the cache.
                        if (nextCallback != null) {
                            nextCallback.run();
                        }
                    });
                });
            }
        }
    }

    /**
     * Collects the sheet's text, two choices and listeners. The fragment keeps a reference to this
     * builder and reads its fields directly when the view is created.
     */
    public static final class Builder {
        String description;
        String title;
        final Activity activity;
        /**
         * Either choice may stay null, which leaves that card's layout untouched.
         */
        Choice firstChoice = null;
        Choice secondChoice = null;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnClickListener onClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setFirstChoice(Choice choice) {
            this.firstChoice = choice;
            return this;
        }

        public Builder setSecondChoice(Choice choice) {
            this.secondChoice = choice;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        /**
         * Starts the proxy activity and, once it reports itself opened, shows a new fragment on
         * it. If the proxy cannot start, for example because four proxies are already pending, the
         * error is logged and neither client listener is called.
         */
        public void open() {
            try {
                ProxyActivity.open(
                        activity,
                        new ProxyActivityListener() {
                            @Override
                            public void onProxyActivityOpened(Activity activity) {
                                // The fragment needs a support fragment manager. Any other
                                // activity is finished at once, so no blank activity is left open.
                                if (activity instanceof AppCompatActivity) {
                                    Log.d(TAG, "Opened a proxy activity for FakePopup");
                                    // Passing activity::finish ties the proxy's lifetime to the
                                    // sheet: the activity ends on a choice or on a dismissal.
                                    new FakePopupDialogFragment(
                                            ((AppCompatActivity) activity).getSupportFragmentManager(),
                                            activity::finish,
                                            FakePopupDialogFragment.Builder.this
                                    ).show();
                                } else {
                                    Log.e(TAG, "Proxy activity must be of `AppCompatActivity` type");
                                    activity.finish();
                                }
                            }

                            @Override
                            public void onProxyActivityClosed() {
                                Log.d(TAG, "Closed the FakePopup proxy activity");
                            }
                        }
                );
            } catch (Exception error) {
                Log.e(TAG, "Proxy activity failed", error);
            }
        }

        public static Choice newChoice() {
            return new Choice();
        }

        /**
         * Holds drawable names, not ids. They are resolved to ids only when the sheet's view is
         * built.
         */
        public static final class Choice {
            String title = null;
            String iconDrawableName = null;
            /**
             * Fixed at five slots to match the five payment image views; setPaymentIcon1 to
             * setPaymentIcon5 write indices 0 to 4.
             */
            final String[] paymentIconDrawableNames = new String[NUM_PAYMENT_ICONS];
            String auxIconDrawableName = null;

            Choice() {
            }

            public Choice setTitle(String title) {
                this.title = title;
                return this;
            }

            public Choice setIcon(String drawableName) {
                this.iconDrawableName = drawableName;
                return this;
            }

            public Choice setPaymentIcon1(String drawableName) {
                this.paymentIconDrawableNames[0] = drawableName;
                return this;
            }

            public Choice setPaymentIcon2(String drawableName) {
                this.paymentIconDrawableNames[1] = drawableName;
                return this;
            }

            public Choice setPaymentIcon3(String drawableName) {
                this.paymentIconDrawableNames[2] = drawableName;
                return this;
            }

            public Choice setPaymentIcon4(String drawableName) {
                this.paymentIconDrawableNames[3] = drawableName;
                return this;
            }

            public Choice setPaymentIcon5(String drawableName) {
                this.paymentIconDrawableNames[4] = drawableName;
                return this;
            }

            public Choice setAuxIcon(String drawableName) {
                this.auxIconDrawableName = drawableName;
                return this;
            }

            static final int NUM_PAYMENT_ICONS = 5;
        }
    }

    /**
     * Cache value type: Pending while decoding, Completed afterwards. Completed.bitmap is null
     * when BitmapFactory could not decode the resource, and the image callback logs that case.
     */
    abstract static class BitmapCacheEntry {
        public static final class Pending extends BitmapCacheEntry {
            final List<Consumer<Completed>> callbacks = new ArrayList<>();

            /**
             * Subscribers are matched by equals, so the same consumer object is added only once.
             * Each request passes a fresh capturing lambda, so every request gets its own entry.
             */
            public void subscribe(Consumer<Completed> callback) {
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }

        public static final class Completed extends BitmapCacheEntry {
            final Bitmap bitmap;

            public Completed(Bitmap bitmap) {
                this.bitmap = bitmap;
            }
        }
    }
}
