/*
 * Holds typed references to the views of the license_dialog layout: one main text, a second text,
 * three titles and an OK button, all under a LinearLayout root. The two inflate overloads inflate
 * without attaching through the inflater, optionally add the root to a parent by hand, and then
 * call bind. bind resolves each of the six children by ID in a fixed order and builds the binding
 * only when all are present; otherwise it throws with the resource name of the first missing ID.
 * getRoot returns the LinearLayout to use as the dialog's content.
 */
package jp.pririrex.shakocho.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.pririrex.shakocho.R;

public final class LicenseDialogBinding implements ViewBinding {
  /**
   * Unlike the other layouts here the root is a LinearLayout, and getRoot returns that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customDialogMain;

  @NonNull
  public final Button customDialogOk;

  @NonNull
  public final TextView customDialogText2;

  @NonNull
  public final TextView customDialogTitle;

  @NonNull
  public final TextView customDialogTitle2;

  @NonNull
  public final TextView customDialogTitle3;

  private LicenseDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView customDialogMain,
      @NonNull Button customDialogOk, @NonNull TextView customDialogText2,
      @NonNull TextView customDialogTitle, @NonNull TextView customDialogTitle2,
      @NonNull TextView customDialogTitle3) {
    this.rootView = rootView;
    this.customDialogMain = customDialogMain;
    this.customDialogOk = customDialogOk;
    this.customDialogText2 = customDialogText2;
    this.customDialogTitle = customDialogTitle;
    this.customDialogTitle2 = customDialogTitle2;
    this.customDialogTitle3 = customDialogTitle3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LicenseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Because the inflater is never asked to attach, it returns the layout root itself, which bind
   * requires; a parent is used only for layout params unless attachToParent is true, in which case
   * it must be non-null.
   */
  @NonNull
  public static LicenseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.license_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a LinearLayout root, since the constructor call casts to it without checking.
   */
  @NonNull
  public static LicenseDialogBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its ID left in id for the error message.
    int id;
    // Checks run main, ok, text2, title, title2, title3, so a layout missing both custom_dialog_ok
    // and custom_dialog_title3 reports custom_dialog_ok.
    missingId: {
      id = R.id.custom_dialog_main;
      TextView customDialogMain = ViewBindings.findChildViewById(rootView, id);
      if (customDialogMain == null) {
        break missingId;
      }

      id = R.id.custom_dialog_ok;
      Button customDialogOk = ViewBindings.findChildViewById(rootView, id);
      if (customDialogOk == null) {
        break missingId;
      }

      id = R.id.custom_dialog_text2;
      TextView customDialogText2 = ViewBindings.findChildViewById(rootView, id);
      if (customDialogText2 == null) {
        break missingId;
      }

      id = R.id.custom_dialog_title;
      TextView customDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (customDialogTitle == null) {
        break missingId;
      }

      id = R.id.custom_dialog_title2;
      TextView customDialogTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (customDialogTitle2 == null) {
        break missingId;
      }

      id = R.id.custom_dialog_title3;
      TextView customDialogTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (customDialogTitle3 == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view, so every field receives a non-null
      // reference.
      return new LicenseDialogBinding((LinearLayout) rootView, customDialogMain, customDialogOk,
          customDialogText2, customDialogTitle, customDialogTitle2, customDialogTitle3);
    }
    // Falls through here only after a break; getResourceName renders the stored ID as its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
