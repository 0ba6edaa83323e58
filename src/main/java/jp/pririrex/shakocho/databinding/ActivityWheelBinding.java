/*
 * Holds typed references to the views of the activity_wheel layout: a ConstraintLayout root,
 * several guidelines, an ad container, a RecyclerView, pressable image buttons and two preview
 * images. Callers either inflate the layout through one of the two inflate overloads or pass an
 * already inflated view to bind. Both routes end in bind, which looks up every required child by
 * ID and hands them all to the private constructor. The resulting object keeps the references in
 * public final fields, so views are read through the binding instead of by repeated lookups, and
 * getRoot gives the view to install on screen.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.pririrex.shakocho.PressableImageView;
import jp.pririrex.shakocho.R;

public final class ActivityWheelBinding implements ViewBinding {
  /**
   * Root returned by getRoot; wheelRootContainer refers to this same object, because bind assigns
   * the cast root to both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline adGuideline11;

  @NonNull
  public final LinearLayout adViewContainer;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final Guideline guideline6;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final RecyclerView wheelList;

  @NonNull
  public final PressableImageView wheelMirrorBtn;

  /**
   * Not a separate child but the root view itself, kept under the name the layout gives its
   * top-level container.
   */
  @NonNull
  public final ConstraintLayout wheelRootContainer;

  @NonNull
  public final PressableImageView wheelSelectBtn01;

  @NonNull
  public final PressableImageView wheelSelectBtnClose;

  @NonNull
  public final ImageView wheelSelectPreviewIV;

  @NonNull
  public final ImageView wheelSelectPreviewReflectIV;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each field is set once to
   * a view that was actually found.
   */
  private ActivityWheelBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline adGuideline11,
      @NonNull LinearLayout adViewContainer, @NonNull Guideline guideline2,
      @NonNull Guideline guideline3, @NonNull Guideline guideline4, @NonNull Guideline guideline5,
      @NonNull Guideline guideline6, @NonNull ImageView imageView3, @NonNull RecyclerView wheelList,
      @NonNull PressableImageView wheelMirrorBtn, @NonNull ConstraintLayout wheelRootContainer,
      @NonNull PressableImageView wheelSelectBtn01, @NonNull PressableImageView wheelSelectBtnClose,
      @NonNull ImageView wheelSelectPreviewIV, @NonNull ImageView wheelSelectPreviewReflectIV) {
    this.rootView = rootView;
    this.adGuideline11 = adGuideline11;
    this.adViewContainer = adViewContainer;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.guideline5 = guideline5;
    this.guideline6 = guideline6;
    this.imageView3 = imageView3;
    this.wheelList = wheelList;
    this.wheelMirrorBtn = wheelMirrorBtn;
    this.wheelRootContainer = wheelRootContainer;
    this.wheelSelectBtn01 = wheelSelectBtn01;
    this.wheelSelectBtnClose = wheelSelectBtnClose;
    this.wheelSelectPreviewIV = wheelSelectPreviewIV;
    this.wheelSelectPreviewReflectIV = wheelSelectPreviewReflectIV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a container
   * and the caller must place getRoot itself.
   */
  @NonNull
  public static ActivityWheelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so it returns the layout's own root rather than the
   * parent, and that root is what bind needs; parent, when given, still supplies layout params.
   * Attaching is then done by hand, which requires a non-null parent whenever attachToParent is
   * true.
   */
  @NonNull
  public static ActivityWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_wheel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only if every required child is found; the root must be a ConstraintLayout,
   * since it is cast without a check.
   */
  @NonNull
  public static ActivityWheelBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its ID left in id for the error message.
    int id;
    // Lookups run in the order below, so when several views are missing the message names only the
    // first, e.g. a layout lacking both guideline3 and wheelList reports guideline3.
    missingId: {
      id = R.id.adGuideline11;
      Guideline adGuideline11 = ViewBindings.findChildViewById(rootView, id);
      if (adGuideline11 == null) {
        break missingId;
      }

      id = R.id.ad_view_container;
      LinearLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.guideline6;
      Guideline guideline6 = ViewBindings.findChildViewById(rootView, id);
      if (guideline6 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.wheelList;
      RecyclerView wheelList = ViewBindings.findChildViewById(rootView, id);
      if (wheelList == null) {
        break missingId;
      }

      id = R.id.wheelMirrorBtn;
      PressableImageView wheelMirrorBtn = ViewBindings.findChildViewById(rootView, id);
      if (wheelMirrorBtn == null) {
        break missingId;
      }

      // No lookup here, because this container is the root itself; id is left unchanged and this
      // view can never be the one reported missing.
      ConstraintLayout wheelRootContainer = (ConstraintLayout) rootView;

      id = R.id.wheelSelectBtn01;
      PressableImageView wheelSelectBtn01 = ViewBindings.findChildViewById(rootView, id);
      if (wheelSelectBtn01 == null) {
        break missingId;
      }

      id = R.id.wheelSelectBtnClose;
      PressableImageView wheelSelectBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (wheelSelectBtnClose == null) {
        break missingId;
      }

      id = R.id.wheelSelectPreviewIV;
      ImageView wheelSelectPreviewIV = ViewBindings.findChildViewById(rootView, id);
      if (wheelSelectPreviewIV == null) {
        break missingId;
      }

      id = R.id.wheelSelectPreviewReflectIV;
      ImageView wheelSelectPreviewReflectIV = ViewBindings.findChildViewById(rootView, id);
      if (wheelSelectPreviewReflectIV == null) {
        break missingId;
      }

      return new ActivityWheelBinding((ConstraintLayout) rootView, adGuideline11, adViewContainer,
          guideline2, guideline3, guideline4, guideline5, guideline6, imageView3, wheelList,
          wheelMirrorBtn, wheelRootContainer, wheelSelectBtn01, wheelSelectBtnClose,
          wheelSelectPreviewIV, wheelSelectPreviewReflectIV);
    }
    // Reached only through a break, with id holding the first ID that was not found;
    // getResourceName turns that number into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here at bind time as an unchecked exception, rather than leaving a null
    // field to fail on first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
