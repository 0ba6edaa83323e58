/*
 * Exposes the views of the activity_top layout as final fields. inflate creates the tree and calls
 * bind. bind checks each required child in turn and creates the object only when every one is
 * present; otherwise it throws with the name of the first absent id. topRootContainer and
 * getRoot() return the same root.
 */
package jp.pririrex.shakocho.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.pririrex.shakocho.PressableImageView;
import jp.pririrex.shakocho.R;

public final class ActivityTopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adViewContainer;

  @NonNull
  public final Guideline guideline8;

  @NonNull
  public final Guideline guideline9;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final PressableImageView infoBtn;

  @NonNull
  public final PressableImageView topHelpBtn;

  @NonNull
  public final PressableImageView topNextBtn;

  @NonNull
  public final ConstraintLayout topRootContainer;

  @NonNull
  public final PressableImageView topWheelBtn;

  /**
   * Private, so instances exist only through bind. guideline8 and guideline9, imageView8 and
   * imageView9, and the four button views share types, so bind must pass them in exactly this
   * order.
   */
  private ActivityTopBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adViewContainer, @NonNull Guideline guideline8,
      @NonNull Guideline guideline9, @NonNull ImageView imageView8, @NonNull ImageView imageView9,
      @NonNull PressableImageView infoBtn, @NonNull PressableImageView topHelpBtn,
      @NonNull PressableImageView topNextBtn, @NonNull ConstraintLayout topRootContainer,
      @NonNull PressableImageView topWheelBtn) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.guideline8 = guideline8;
    this.guideline9 = guideline9;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.infoBtn = infoBtn;
    this.topHelpBtn = topHelpBtn;
    this.topNextBtn = topNextBtn;
    this.topRootContainer = topRootContainer;
    this.topWheelBtn = topWheelBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTopBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root's layout_ attributes are not resolved against a
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the tree itself. The addView below runs only when attachToParent
    // is true, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTopBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so the exception below names its id.
    int id;
    missingId: {
      // Lookups run in this order and the first null ends the block, so if both ad_view_container
      // and topWheelBtn are missing, only ad_view_container is named.
      id = R.id.ad_view_container;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.guideline8;
      Guideline guideline8 = ViewBindings.findChildViewById(rootView, id);
      if (guideline8 == null) {
        break missingId;
      }

      id = R.id.guideline9;
      Guideline guideline9 = ViewBindings.findChildViewById(rootView, id);
      if (guideline9 == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.infoBtn;
      PressableImageView infoBtn = ViewBindings.findChildViewById(rootView, id);
      if (infoBtn == null) {
        break missingId;
      }

      id = R.id.topHelpBtn;
      PressableImageView topHelpBtn = ViewBindings.findChildViewById(rootView, id);
      if (topHelpBtn == null) {
        break missingId;
      }

      id = R.id.topNextBtn;
      PressableImageView topNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (topNextBtn == null) {
        break missingId;
      }

      // The root is cast instead of searched for, because findChildViewById looks only below the
      // root. Being assigned mid-sequence, it cannot trigger the missing-view path; a root of
      // another type throws ClassCastException here.
      ConstraintLayout topRootContainer = (ConstraintLayout) rootView;

      id = R.id.topWheelBtn;
      PressableImageView topWheelBtn = ViewBindings.findChildViewById(rootView, id);
      if (topWheelBtn == null) {
        break missingId;
      }

      // Every lookup has succeeded at this point; rootView and topRootContainer passed here are
      // one object.
      return new ActivityTopBinding((ConstraintLayout) rootView, adViewContainer, guideline8,
          guideline9, imageView8, imageView9, infoBtn, topHelpBtn, topNextBtn, topRootContainer,
          topWheelBtn);
    }
    // id still holds the value set just before the failed lookup, so the message reports that
    // view's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
