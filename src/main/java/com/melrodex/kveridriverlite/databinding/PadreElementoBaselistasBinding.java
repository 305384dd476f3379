/*
 * Binds a list-header-style layout whose LinearLayout root contains an ImageView and a TextView.
 * inflate builds the detached tree and delegates to bind, and bind finds both views by ID and
 * fails fast with a named ID if either is absent.
 */
package com.melrodex.kveridriverlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrodex.kveridriverlite.R;

public final class PadreElementoBaselistasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView laptop;

  /**
   * Callable only from bind, which has already checked both views for null.
   */
  private PadreElementoBaselistasBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView2, @NonNull TextView laptop) {
    this.rootView = rootView;
    this.imageView2 = imageView2;
    this.laptop = laptop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PadreElementoBaselistasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PadreElementoBaselistasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; it is attached to only when attachToParent
    // is true, and then it must not be null.
    View root = inflater.inflate(R.layout.padre_elemento_baselistas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PadreElementoBaselistasBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be named in the exception.
    int id;
    // imageView2 is looked up before laptop, so it is the one reported when both are absent.
    missingId: {
      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.laptop;
      // Uses the same R.id.laptop as ElementoBaselistasBinding, and each search is confined to its
      // own rootView, so the two layouts do not interfere.
      TextView laptop = ViewBindings.findChildViewById(rootView, id);
      if (laptop == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new PadreElementoBaselistasBinding((LinearLayout) rootView, imageView2, laptop);
    }
    // getResourceName turns the failing ID into a readable name, and it throws
    // Resources.NotFoundException if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
