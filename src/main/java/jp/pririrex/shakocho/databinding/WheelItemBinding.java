/*
 * Holds typed references to the views of the wheel_item layout: a plain image, a pressable image,
 * a mirror image and an index TextView under a ConstraintLayout root. Inflation goes through bind,
 * which looks up each child by ID, reuses the root itself as topRootContainer and throws naming
 * the first ID it cannot find.
 */
package jp.pririrex.shakocho.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.pririrex.shakocho.PressableImageView;
import jp.pririrex.shakocho.R;

public final class WheelItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final PressableImageView itemImageView;

  @NonNull
  public final ImageView itemMirrorImageView;

  /**
   * Same object as rootView, since bind fills both from the one cast root view.
   */
  @NonNull
  public final ConstraintLayout topRootContainer;

  @NonNull
  public final TextView wheelOriginalIndex;

  private WheelItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull PressableImageView itemImageView, @NonNull ImageView itemMirrorImageView,
      @NonNull ConstraintLayout topRootContainer, @NonNull TextView wheelOriginalIndex) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.itemImageView = itemImageView;
    this.itemMirrorImageView = itemMirrorImageView;
    this.topRootContainer = topRootContainer;
    this.wheelOriginalIndex = wheelOriginalIndex;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WheelItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches, so bind always sees the item's own root; with attachToParent
   * false the parent only provides layout params, and with true it must be non-null for the manual
   * addView.
   */
  @NonNull
  public static WheelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.wheel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WheelItemBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its ID left in id for the error message.
    int id;
    // Lookups run imageView, itemImageView, itemMirrorImageView, wheelOriginalIndex; with both
    // itemImageView and wheelOriginalIndex absent, itemImageView is reported.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.itemImageView;
      PressableImageView itemImageView = ViewBindings.findChildViewById(rootView, id);
      if (itemImageView == null) {
        break missingId;
      }

      id = R.id.itemMirrorImageView;
      ImageView itemMirrorImageView = ViewBindings.findChildViewById(rootView, id);
      if (itemMirrorImageView == null) {
        break missingId;
      }

      // Filled from the root rather than a lookup, so it sits between the checks without updating
      // id; a non-ConstraintLayout root fails here with ClassCastException.
      ConstraintLayout topRootContainer = (ConstraintLayout) rootView;

      id = R.id.wheelOriginalIndex;
      TextView wheelOriginalIndex = ViewBindings.findChildViewById(rootView, id);
      if (wheelOriginalIndex == null) {
        break missingId;
      }

      return new WheelItemBinding((ConstraintLayout) rootView, imageView, itemImageView,
          itemMirrorImageView, topRootContainer, wheelOriginalIndex);
    }
    // Entered only via a break; the numeric ID left in id is turned into its resource name so the
    // exception says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
