package com.melrodex.kveridriverlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrodex.kveridriverlite.R;

/**
 * Binds one list-entry layout whose RelativeLayout root holds an ImageView and a TextView,
 * resolving both by ID before it creates the binding.
 */
public final class ElementoBaselistasBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final TextView laptop;

  /**
   * Private, so instances come only through bind after both views are found.
   */
  private ElementoBaselistasBinding(@NonNull RelativeLayout rootView, @NonNull ImageView delete,
      @NonNull TextView laptop) {
    this.rootView = rootView;
    this.delete = delete;
    this.laptop = laptop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElementoBaselistasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ElementoBaselistasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches afterwards only when asked; asking with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.elemento_baselistas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElementoBaselistasBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be named in the exception.
    int id;
    // Lookups run delete first, then laptop, so when both are missing the error names delete.
    missingId: {
      id = R.id.delete;
      ImageView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.laptop;
      TextView laptop = ViewBindings.findChildViewById(rootView, id);
      if (laptop == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new ElementoBaselistasBinding((RelativeLayout) rootView, delete, laptop);
    }
    // The resource name of the missing ID goes into the NullPointerException message, so a partial
    // binding is never returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
