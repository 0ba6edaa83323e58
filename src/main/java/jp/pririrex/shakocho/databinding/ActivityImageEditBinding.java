/*
 * Holds typed references to the views of the activity_image_edit layout. inflate creates the tree
 * from the layout and hands it to bind. bind looks up each required child by id in a fixed order
 * and builds an instance through the private constructor only when all are found. Every field is
 * final and set once, so a binding stays tied to the tree it was built from, and a new tree needs
 * a new call to bind. The root is reachable twice, through getRoot() and through
 * mainRootContainer.
 */
package jp.pririrex.shakocho.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.pririrex.shakocho.ImageEditView;
import jp.pririrex.shakocho.PressableImageView;
import jp.pririrex.shakocho.R;

public final class ActivityImageEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView IVL;

  @NonNull
  public final ImageView IVS;

  @NonNull
  public final LinearLayout adViewContainer;

  @NonNull
  public final Guideline adguide;

  @NonNull
  public final PressableImageView btn1st;

  @NonNull
  public final PressableImageView btn2nd;

  @NonNull
  public final PressableImageView btn3rd;

  @NonNull
  public final PressableImageView btn4th;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline11;

  @NonNull
  public final PressableImageView horizontalBtn;

  @NonNull
  public final RelativeLayout mainContainer;

  @NonNull
  public final ImageEditView mainImageView;

  /**
   * Same object as rootView: bind fills it by casting the root rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout mainRootContainer;

  @NonNull
  public final ConstraintLayout mirrorBtnContainer;

  @NonNull
  public final SeekBar rotateSeekBar;

  @NonNull
  public final ConstraintLayout rotateSliderContainer;

  @NonNull
  public final PressableImageView vetricalBtn;

  /**
   * Private, so bind is the only path to an instance. Argument order must match the order bind
   * passes views in: btn1st to btn4th, and guideline with guideline11, share types, so a swap
   * would compile and silently misassign.
   */
  private ActivityImageEditBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView IVL,
      @NonNull ImageView IVS, @NonNull LinearLayout adViewContainer, @NonNull Guideline adguide,
      @NonNull PressableImageView btn1st, @NonNull PressableImageView btn2nd,
      @NonNull PressableImageView btn3rd, @NonNull PressableImageView btn4th,
      @NonNull Guideline guideline, @NonNull Guideline guideline11,
      @NonNull PressableImageView horizontalBtn, @NonNull RelativeLayout mainContainer,
      @NonNull ImageEditView mainImageView, @NonNull ConstraintLayout mainRootContainer,
      @NonNull ConstraintLayout mirrorBtnContainer, @NonNull SeekBar rotateSeekBar,
      @NonNull ConstraintLayout rotateSliderContainer, @NonNull PressableImageView vetricalBtn) {
    this.rootView = rootView;
    this.IVL = IVL;
    this.IVS = IVS;
    this.adViewContainer = adViewContainer;
    this.adguide = adguide;
    this.btn1st = btn1st;
    this.btn2nd = btn2nd;
    this.btn3rd = btn3rd;
    this.btn4th = btn4th;
    this.guideline = guideline;
    this.guideline11 = guideline11;
    this.horizontalBtn = horizontalBtn;
    this.mainContainer = mainContainer;
    this.mainImageView = mainImageView;
    this.mainRootContainer = mainRootContainer;
    this.mirrorBtnContainer = mirrorBtnContainer;
    this.rotateSeekBar = rotateSeekBar;
    this.rotateSliderContainer = rotateSliderContainer;
    this.vetricalBtn = vetricalBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the top of the inflated tree, the same object held in mainRootContainer.
    return rootView;
  }

  @NonNull
  public static ActivityImageEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the root element are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching the tree itself; attaching happens below only on
    // request. attachToParent true with a null parent fails in addView with NullPointerException.
    View root = inflater.inflate(R.layout.activity_image_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageEditBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so the exception below names its id.
    int id;
    missingId: {
      // Views are checked in this order, so when several are absent only the first is reported;
      // for example, with both IV_L and rotateSeekBar missing, the message names IV_L.
      id = R.id.IV_L;
      ImageView IVL = ViewBindings.findChildViewById(rootView, id);
      if (IVL == null) {
        break missingId;
      }

      id = R.id.IV_S;
      ImageView IVS = ViewBindings.findChildViewById(rootView, id);
      if (IVS == null) {
        break missingId;
      }

      id = R.id.ad_view_container;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.adguide;
      Guideline adguide = ViewBindings.findChildViewById(rootView, id);
      if (adguide == null) {
        break missingId;
      }

      id = R.id.btn_1st;
      PressableImageView btn1st = ViewBindings.findChildViewById(rootView, id);
      if (btn1st == null) {
        break missingId;
      }

      id = R.id.btn_2nd;
      PressableImageView btn2nd = ViewBindings.findChildViewById(rootView, id);
      if (btn2nd == null) {
        break missingId;
      }

      id = R.id.btn_3rd;
      PressableImageView btn3rd = ViewBindings.findChildViewById(rootView, id);
      if (btn3rd == null) {
        break missingId;
      }

      id = R.id.btn_4th;
      PressableImageView btn4th = ViewBindings.findChildViewById(rootView, id);
      if (btn4th == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline11;
      Guideline guideline11 = ViewBindings.findChildViewById(rootView, id);
      if (guideline11 == null) {
        break missingId;
      }

      id = R.id.horizontalBtn;
      PressableImageView horizontalBtn = ViewBindings.findChildViewById(rootView, id);
      if (horizontalBtn == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      RelativeLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.mainImageView;
      ImageEditView mainImageView = ViewBindings.findChildViewById(rootView, id);
      if (mainImageView == null) {
        break missingId;
      }

      // Taken by cast because findChildViewById searches only the root's descendants, not the root
      // itself. This step has no null check and so can never break out of the block.
      ConstraintLayout mainRootContainer = (ConstraintLayout) rootView;

      id = R.id.mirrorBtnContainer;
      ConstraintLayout mirrorBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (mirrorBtnContainer == null) {
        break missingId;
      }

      id = R.id.rotateSeekBar;
      SeekBar rotateSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (rotateSeekBar == null) {
        break missingId;
      }

      id = R.id.rotateSliderContainer;
      ConstraintLayout rotateSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (rotateSliderContainer == null) {
        break missingId;
      }

      id = R.id.vetricalBtn;
      PressableImageView vetricalBtn = ViewBindings.findChildViewById(rootView, id);
      if (vetricalBtn == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, which is what lets each field
      // carry @NonNull.
      return new ActivityImageEditBinding((ConstraintLayout) rootView, IVL, IVS, adViewContainer,
          adguide, btn1st, btn2nd, btn3rd, btn4th, guideline, guideline11, horizontalBtn,
          mainContainer, mainImageView, mainRootContainer, mirrorBtnContainer, rotateSeekBar,
          rotateSliderContainer, vetricalBtn);
    }
    // getResourceName yields the id in package:type/entry form, so the message names the id
    // instead of showing its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
