/*
 * Binds the card layout: a ConstraintLayout root with a title, a logo, an auxiliary icon, five
 * payment images, a LinearLayout for payment icons and an "and more" label. inflate creates the
 * view and hands it to bind, and bind is also what the bottom-sheet binding calls on its two
 * nested card children. bind checks each child in a fixed order. It either builds the binding with
 * every field set or throws, naming the first id it could not find.
 */
package com.briderio.squadblast.fakepopup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briderio.squadblast.fakepopup.R;

public final class UserChoiceBillingCardViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cardView;

  @NonNull
  public final ImageView cardViewImageAuxIcon;

  @NonNull
  public final ImageView cardViewImageLogo;

  /**
   * The five payment image fields map one-to-one to ids card_view_image_payment_0 through
   * card_view_image_payment_4, and each is required, so a layout with fewer slots fails bind.
   */
  @NonNull
  public final ImageView cardViewImagePayment0;

  @NonNull
  public final ImageView cardViewImagePayment1;

  @NonNull
  public final ImageView cardViewImagePayment2;

  @NonNull
  public final ImageView cardViewImagePayment3;

  @NonNull
  public final ImageView cardViewImagePayment4;

  @NonNull
  public final TextView cardViewLabelAndMore;

  @NonNull
  public final TextView cardViewLabelTitle;

  /**
   * Looked up by its own id; bind does not check that the payment images sit inside this
   * container.
   */
  @NonNull
  public final LinearLayout cardViewPaymentIcons;

  private UserChoiceBillingCardViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cardView, @NonNull ImageView cardViewImageAuxIcon,
      @NonNull ImageView cardViewImageLogo, @NonNull ImageView cardViewImagePayment0,
      @NonNull ImageView cardViewImagePayment1, @NonNull ImageView cardViewImagePayment2,
      @NonNull ImageView cardViewImagePayment3, @NonNull ImageView cardViewImagePayment4,
      @NonNull TextView cardViewLabelAndMore, @NonNull TextView cardViewLabelTitle,
      @NonNull LinearLayout cardViewPaymentIcons) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.cardViewImageAuxIcon = cardViewImageAuxIcon;
    this.cardViewImageLogo = cardViewImageLogo;
    this.cardViewImagePayment0 = cardViewImagePayment0;
    this.cardViewImagePayment1 = cardViewImagePayment1;
    this.cardViewImagePayment2 = cardViewImagePayment2;
    this.cardViewImagePayment3 = cardViewImagePayment3;
    this.cardViewImagePayment4 = cardViewImagePayment4;
    this.cardViewLabelAndMore = cardViewLabelAndMore;
    this.cardViewLabelTitle = cardViewLabelTitle;
    this.cardViewPaymentIcons = cardViewPaymentIcons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserChoiceBillingCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), so parent is never touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserChoiceBillingCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached so the returned root is the ConstraintLayout itself; attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.user_choice_billing_card_view, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserChoiceBillingCardViewBinding bind(@NonNull View rootView) {
    // Each missing child leaves the block with its id set for the error below.
    int id;
    missingId: {
      // The root is the card view, so this cast replaces a lookup. It throws ClassCastException
      // before any id check if the root is another type. The compiler still accepts the later use
      // of id because every break follows an assignment to it.
      ConstraintLayout cardView = (ConstraintLayout) rootView;

      id = R.id.card_view_image_aux_icon;
      ImageView cardViewImageAuxIcon = ViewBindings.findChildViewById(rootView, id);
      if (cardViewImageAuxIcon == null) {
        break missingId;
      }

      id = R.id.card_view_image_logo;
      ImageView cardViewImageLogo = ViewBindings.findChildViewById(rootView, id);
      if (cardViewImageLogo == null) {
        break missingId;
      }

      id = R.id.card_view_image_payment_0;
      ImageView cardViewImagePayment0 = ViewBindings.findChildViewById(rootView, id);
      if (cardViewImagePayment0 == null) {
        break missingId;
      }

      id = R.id.card_view_image_payment_1;
      ImageView cardViewImagePayment1 = ViewBindings.findChildViewById(rootView, id);
      if (cardViewImagePayment1 == null) {
        break missingId;
      }

      id = R.id.card_view_image_payment_2;
      ImageView cardViewImagePayment2 = ViewBindings.findChildViewById(rootView, id);
      if (cardViewImagePayment2 == null) {
        break missingId;
      }

      id = R.id.card_view_image_payment_3;
      ImageView cardViewImagePayment3 = ViewBindings.findChildViewById(rootView, id);
      if (cardViewImagePayment3 == null) {
        break missingId;
      }

      id = R.id.card_view_image_payment_4;
      ImageView cardViewImagePayment4 = ViewBindings.findChildViewById(rootView, id);
      if (cardViewImagePayment4 == null) {
        break missingId;
      }

      id = R.id.card_view_label_and_more;
      TextView cardViewLabelAndMore = ViewBindings.findChildViewById(rootView, id);
      if (cardViewLabelAndMore == null) {
        break missingId;
      }

      id = R.id.card_view_label_title;
      TextView cardViewLabelTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardViewLabelTitle == null) {
        break missingId;
      }

      id = R.id.card_view_payment_icons;
      LinearLayout cardViewPaymentIcons = ViewBindings.findChildViewById(rootView, id);
      if (cardViewPaymentIcons == null) {
        break missingId;
      }

      // Every lookup succeeded; the root is passed twice, as rootView and as cardView.
      return new UserChoiceBillingCardViewBinding((ConstraintLayout) rootView, cardView,
          cardViewImageAuxIcon, cardViewImageLogo, cardViewImagePayment0, cardViewImagePayment1,
          cardViewImagePayment2, cardViewImagePayment3, cardViewImagePayment4,
          cardViewLabelAndMore, cardViewLabelTitle, cardViewPaymentIcons);
    }
    // Only a break reaches here, with id set to the failed lookup; for example, a missing
    // card_view_label_title is reported by its full resource name, since getResourceName turns the
    // int id into package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
