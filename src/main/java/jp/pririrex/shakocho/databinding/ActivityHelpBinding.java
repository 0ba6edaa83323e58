/*
 * Gives typed access to the view tree of the activity_help layout. inflate builds the tree and
 * passes it to bind, which finds the one image view by id and keeps it, together with the root, in
 * final fields, so callers use fields instead of repeated lookups.
 */
package jp.pririrex.shakocho.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.pririrex.shakocho.R;

public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView helpImageView;

  private ActivityHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView helpImageView) {
    this.rootView = rootView;
    this.helpImageView = helpImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand lets parent supply layout parameters without the
    // inflater attaching it. With attachToParent true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so the exception below names its id.
    int id;
    missingId: {
      id = R.id.helpImageView;
      ImageView helpImageView = ViewBindings.findChildViewById(rootView, id);
      if (helpImageView == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless rootView is a ConstraintLayout, so bind only
      // accepts a tree whose root has that type.
      return new ActivityHelpBinding((ConstraintLayout) rootView, helpImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
