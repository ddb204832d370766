/*
 * Binds a bottom-sheet layout whose root is a CoordinatorLayout holding a header, a description
 * and two card views inside a button container. Callers go through inflate, which always inflates
 * detached and attaches afterwards only when asked, and then through bind, which looks up each
 * child by id and wraps the two card views in their own bindings. The private constructor only
 * stores what bind found, so every public field is non-null once a binding exists. A missing child
 * makes bind throw instead.
 */
package com.briderio.squadblast.fakepopup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.squadblast.fakepopup.R;

public final class UserChoiceBillingBottomSheetBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final UserChoiceBillingCardViewBinding bottomButton;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final TextView descriptionLabel;

  @NonNull
  public final TextView headerLabel;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final UserChoiceBillingCardViewBinding topButton;

  private UserChoiceBillingBottomSheetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull UserChoiceBillingCardViewBinding bottomButton,
      @NonNull LinearLayout buttonContainer, @NonNull TextView descriptionLabel,
      @NonNull TextView headerLabel, @NonNull CoordinatorLayout mainLayout,
      @NonNull UserChoiceBillingCardViewBinding topButton) {
    this.rootView = rootView;
    this.bottomButton = bottomButton;
    this.buttonContainer = buttonContainer;
    this.descriptionLabel = descriptionLabel;
    this.headerLabel = headerLabel;
    this.mainLayout = mainLayout;
    this.topButton = topButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserChoiceBillingBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserChoiceBillingBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root, so bind receives the
    // CoordinatorLayout rather than the parent; the parent is still passed so layout params can be
    // generated from it.
    View root = inflater.inflate(R.layout.user_choice_billing_bottom_sheet, parent, false);
    // parent must be non-null here; the one-argument overload never reaches this line because it
    // passes false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserChoiceBillingBottomSheetBinding bind(@NonNull View rootView) {
    // Each missing child leaves the block with its id set for the error below.
    int id;
    // The labelled block is left by break at the first missing view, and lookups run in the order
    // below, so only the first missing id is reported.
    missingId: {
      id = R.id.bottom_button;
      View bottomButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomButton == null) {
        break missingId;
      }
      // Binding the card here means a card missing one of its own children throws from the card's
      // bind with that child's id, before the rest of this sheet is looked up.
      UserChoiceBillingCardViewBinding bindingBottomButton = UserChoiceBillingCardViewBinding.bind(bottomButton);

      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.description_label;
      TextView descriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLabel == null) {
        break missingId;
      }

      id = R.id.header_label;
      TextView headerLabel = ViewBindings.findChildViewById(rootView, id);
      if (headerLabel == null) {
        break missingId;
      }

      // The root itself is the main layout, so no lookup is needed; the cast throws
      // ClassCastException if the inflated root is not a CoordinatorLayout.
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

      id = R.id.top_button;
      View topButton = ViewBindings.findChildViewById(rootView, id);
      if (topButton == null) {
        break missingId;
      }
      UserChoiceBillingCardViewBinding bindingTopButton = UserChoiceBillingCardViewBinding.bind(topButton);

      return new UserChoiceBillingBottomSheetBinding((CoordinatorLayout) rootView,
          bindingBottomButton, buttonContainer, descriptionLabel, headerLabel, mainLayout,
          bindingTopButton);
    }
    // Reached only through a break, with id still holding the failed lookup's id; for example, if
    // button_container is not found, the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
