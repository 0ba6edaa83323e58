/*
 * Holds typed references to the views of the activity_wheel_edit layout: an ad container, two
 * guidelines, four pressable buttons, a RelativeLayout container and a WheelEditView. Both inflate
 * overloads hand the inflated root to bind, which resolves every child by ID in a fixed order and
 * passes them to the private constructor. A binding is produced only when all lookups succeed;
 * otherwise bind throws naming the first absent ID. The root must be a ConstraintLayout, and it
 * also serves as the wheelEdotRootContainer field.
 */
package jp.pririrex.shakocho.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.pririrex.shakocho.PressableImageView;
import jp.pririrex.shakocho.R;
import jp.pririrex.shakocho.WheelEditView;

public final class ActivityWheelEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adViewContainer;

  @NonNull
  public final Guideline guideline10;

  @NonNull
  public final Guideline guideline7;

  @NonNull
  public final PressableImageView wheelEditBtn1st;

  @NonNull
  public final PressableImageView wheelEditBtn2nd;

  @NonNull
  public final PressableImageView wheelEditBtn3rd;

  @NonNull
  public final PressableImageView wheelEditBtn4th;

  @NonNull
  public final RelativeLayout wheelEditContainer;

  @NonNull
  public final WheelEditView wheelEditView;

  /**
   * Same object as the root returned by getRoot, since bind assigns the cast root view to both.
   */
  @NonNull
  public final ConstraintLayout wheelEdotRootContainer;

  /**
   * Reached only from bind once every child is known to exist, so no field here can hold null.
   */
  private ActivityWheelEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adViewContainer, @NonNull Guideline guideline10,
      @NonNull Guideline guideline7, @NonNull PressableImageView wheelEditBtn1st,
      @NonNull PressableImageView wheelEditBtn2nd, @NonNull PressableImageView wheelEditBtn3rd,
      @NonNull PressableImageView wheelEditBtn4th, @NonNull RelativeLayout wheelEditContainer,
      @NonNull WheelEditView wheelEditView, @NonNull ConstraintLayout wheelEdotRootContainer) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.guideline10 = guideline10;
    this.guideline7 = guideline7;
    this.wheelEditBtn1st = wheelEditBtn1st;
    this.wheelEditBtn2nd = wheelEditBtn2nd;
    this.wheelEditBtn3rd = wheelEditBtn3rd;
    this.wheelEditBtn4th = wheelEditBtn4th;
    this.wheelEditContainer = wheelEditContainer;
    this.wheelEditView = wheelEditView;
    this.wheelEdotRootContainer = wheelEdotRootContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWheelEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches, so bind receives the layout's own root; parent only lends layout
   * params. Attaching afterwards by hand needs a non-null parent whenever attachToParent is true.
   */
  @NonNull
  public static ActivityWheelEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_wheel_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Root must be a ConstraintLayout, as both the root field and wheelEdotRootContainer are filled
   * by an unchecked cast.
   */
  @NonNull
  public static ActivityWheelEditBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its ID left in id for the error message.
    int id;
    // Order decides the message: if both guideline7 and wheelEditView are missing, guideline7 is
    // checked first and is the one reported.
    missingId: {
      id = R.id.ad_view_container;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.guideline10;
      Guideline guideline10 = ViewBindings.findChildViewById(rootView, id);
      if (guideline10 == null) {
        break missingId;
      }

      id = R.id.guideline7;
      Guideline guideline7 = ViewBindings.findChildViewById(rootView, id);
      if (guideline7 == null) {
        break missingId;
      }

      id = R.id.wheel_edit_btn_1st;
      PressableImageView wheelEditBtn1st = ViewBindings.findChildViewById(rootView, id);
      if (wheelEditBtn1st == null) {
        break missingId;
      }

      id = R.id.wheel_edit_btn_2nd;
      PressableImageView wheelEditBtn2nd = ViewBindings.findChildViewById(rootView, id);
      if (wheelEditBtn2nd == null) {
        break missingId;
      }

      id = R.id.wheel_edit_btn_3rd;
      PressableImageView wheelEditBtn3rd = ViewBindings.findChildViewById(rootView, id);
      if (wheelEditBtn3rd == null) {
        break missingId;
      }

      id = R.id.wheel_edit_btn_4th;
      PressableImageView wheelEditBtn4th = ViewBindings.findChildViewById(rootView, id);
      if (wheelEditBtn4th == null) {
        break missingId;
      }

      id = R.id.wheelEditContainer;
      RelativeLayout wheelEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (wheelEditContainer == null) {
        break missingId;
      }

      id = R.id.wheelEditView;
      WheelEditView wheelEditView = ViewBindings.findChildViewById(rootView, id);
      if (wheelEditView == null) {
        break missingId;
      }

      // Taken from the root instead of searched for, so it needs no null check and never sets id.
      ConstraintLayout wheelEdotRootContainer = (ConstraintLayout) rootView;

      return new ActivityWheelEditBinding((ConstraintLayout) rootView, adViewContainer, guideline10,
          guideline7, wheelEditBtn1st, wheelEditBtn2nd, wheelEditBtn3rd, wheelEditBtn4th,
          wheelEditContainer, wheelEditView, wheelEdotRootContainer);
    }
    // Only a break reaches this point; getResourceName converts the remembered numeric ID into a
    // readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
