/*
 * Holds typed references to the two views of the dialog_progress layout, a ProgressBar and a
 * message TextView under a ConstraintLayout root. Inflation always passes through bind, which
 * finds both children by ID and throws, naming the first one missing, if either is absent.
 */
package jp.pririrex.shakocho.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.pririrex.shakocho.R;

public final class DialogProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView progressMessage;

  private DialogProgressBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar progress,
      @NonNull TextView progressMessage) {
    this.rootView = rootView;
    this.progress = progress;
    this.progressMessage = progressMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up progress before progress_message, so when both are absent the error names progress;
   * the root must be a ConstraintLayout.
   */
  @NonNull
  public static DialogProgressBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its ID left in id for the error message.
    int id;
    missingId: {
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_message;
      TextView progressMessage = ViewBindings.findChildViewById(rootView, id);
      if (progressMessage == null) {
        break missingId;
      }

      // The root is cast without a check; any other root type fails here with a ClassCastException
      // after both lookups succeed.
      return new DialogProgressBinding((ConstraintLayout) rootView, progress, progressMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
