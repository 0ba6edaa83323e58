/*
 * Binds the views of the activity_main layout to final fields of one object. inflate builds the
 * tree and delegates to bind. bind resolves every child in a fixed sequence and stops at the first
 * id it cannot find, reporting it by name. Only a complete set of views reaches the private
 * constructor. The root is exposed both through getRoot() and as mainRootContainer, which bind
 * takes from the root itself rather than by lookup.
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

import jp.pririrex.shakocho.MainCarView;
import jp.pririrex.shakocho.PressableImageView;
import jp.pririrex.shakocho.R;

public final class ActivityMainBinding implements ViewBinding {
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
  public final PressableImageView btn5th;

  @NonNull
  public final PressableImageView btn6th;

  @NonNull
  public final PressableImageView btn7th;

  @NonNull
  public final PressableImageView btn8th;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final RelativeLayout mainContainer;

  /**
   * Typed as MainCarView here, unlike the ImageEditView held under the same id name in the image
   * edit binding; the type is set by this layout alone.
   */
  @NonNull
  public final MainCarView mainImageView;

  @NonNull
  public final ConstraintLayout mainRootContainer;

  @NonNull
  public final SeekBar sizeSeekBar;

  @NonNull
  public final RelativeLayout sliderContainer;

  @NonNull
  public final ConstraintLayout wheelBtnContainer;

  @NonNull
  public final ConstraintLayout wheelSliderContainer;

  /**
   * Only bind calls this. Eight PressableImageView parameters sit side by side, so the argument
   * order in bind must follow this list exactly; the compiler would accept any reordering of them.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView IVL,
      @NonNull ImageView IVS, @NonNull LinearLayout adViewContainer, @NonNull Guideline adguide,
      @NonNull PressableImageView btn1st, @NonNull PressableImageView btn2nd,
      @NonNull PressableImageView btn3rd, @NonNull PressableImageView btn4th,
      @NonNull PressableImageView btn5th, @NonNull PressableImageView btn6th,
      @NonNull PressableImageView btn7th, @NonNull PressableImageView btn8th,
      @NonNull Guideline guideline, @NonNull RelativeLayout mainContainer,
      @NonNull MainCarView mainImageView, @NonNull ConstraintLayout mainRootContainer,
      @NonNull SeekBar sizeSeekBar, @NonNull RelativeLayout sliderContainer,
      @NonNull ConstraintLayout wheelBtnContainer, @NonNull ConstraintLayout wheelSliderContainer) {
    this.rootView = rootView;
    this.IVL = IVL;
    this.IVS = IVS;
    this.adViewContainer = adViewContainer;
    this.adguide = adguide;
    this.btn1st = btn1st;
    this.btn2nd = btn2nd;
    this.btn3rd = btn3rd;
    this.btn4th = btn4th;
    this.btn5th = btn5th;
    this.btn6th = btn6th;
    this.btn7th = btn7th;
    this.btn8th = btn8th;
    this.guideline = guideline;
    this.mainContainer = mainContainer;
    this.mainImageView = mainImageView;
    this.mainRootContainer = mainRootContainer;
    this.sizeSeekBar = sizeSeekBar;
    this.sliderContainer = sliderContainer;
    this.wheelBtnContainer = wheelBtnContainer;
    this.wheelSliderContainer = wheelSliderContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root's own layout_ attributes are not
    // applied against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only informs layout parameters here. Attaching is done below by
    // addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so the exception below names its id.
    int id;
    missingId: {
      // R.id values such as IV_L are used by more than one layout, but each search is confined to
      // the rootView passed in, so the same id in another layout does not interfere.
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

      id = R.id.btn_5th;
      PressableImageView btn5th = ViewBindings.findChildViewById(rootView, id);
      if (btn5th == null) {
        break missingId;
      }

      id = R.id.btn_6th;
      PressableImageView btn6th = ViewBindings.findChildViewById(rootView, id);
      if (btn6th == null) {
        break missingId;
      }

      id = R.id.btn_7th;
      PressableImageView btn7th = ViewBindings.findChildViewById(rootView, id);
      if (btn7th == null) {
        break missingId;
      }

      id = R.id.btn_8th;
      PressableImageView btn8th = ViewBindings.findChildViewById(rootView, id);
      if (btn8th == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      RelativeLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.mainImageView;
      // findChildViewById returns whatever view carries this id. If that view is not a
      // MainCarView, the assignment throws ClassCastException instead of reaching the missing-view
      // message.
      MainCarView mainImageView = ViewBindings.findChildViewById(rootView, id);
      if (mainImageView == null) {
        break missingId;
      }

      // Assigned from the root by cast, with no lookup and no null check, since the root is not
      // among the descendants that findChildViewById searches.
      ConstraintLayout mainRootContainer = (ConstraintLayout) rootView;

      id = R.id.sizeSeekBar;
      SeekBar sizeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (sizeSeekBar == null) {
        break missingId;
      }

      id = R.id.sliderContainer;
      RelativeLayout sliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (sliderContainer == null) {
        break missingId;
      }

      // The id is named wheelBtn_Container while the field is wheelBtnContainer; a missing-view
      // message shows the id's name, not the field's.
      id = R.id.wheelBtn_Container;
      ConstraintLayout wheelBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (wheelBtnContainer == null) {
        break missingId;
      }

      id = R.id.wheelSliderContainer;
      ConstraintLayout wheelSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (wheelSliderContainer == null) {
        break missingId;
      }

      // Only reached after all twenty lookups succeed; the first argument and mainRootContainer
      // are the same object.
      return new ActivityMainBinding((ConstraintLayout) rootView, IVL, IVS, adViewContainer,
          adguide, btn1st, btn2nd, btn3rd, btn4th, btn5th, btn6th, btn7th, btn8th, guideline,
          mainContainer, mainImageView, mainRootContainer, sizeSeekBar, sliderContainer,
          wheelBtnContainer, wheelSliderContainer);
    }
    // Reached only through a break, with id holding the first missing view's id; getResourceName
    // turns it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
