/*
 * Holds a typed reference to the MapView of the activity_mapa_rutas layout, whose root is a
 * ConstraintLayout. inflate creates the tree, optionally attaches it and calls bind. bind returns
 * the holder when the MapView is found and otherwise throws a NullPointerException naming its
 * resource id.
 */
package com.melrodex.kveridriverlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrodex.kveridriverlite.R;

import org.mapsforge.map.android.view.MapView;

public final class ActivityMapaRutasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MapView idMapaRutas;

  /**
   * Private, so every instance comes from bind with a MapView that was found.
   */
  private ActivityMapaRutasBinding(@NonNull ConstraintLayout rootView,
      @NonNull MapView idMapaRutas) {
    this.rootView = rootView;
    this.idMapaRutas = idMapaRutas;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapaRutasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapaRutasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself. The addView below attaches it and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_mapa_rutas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapaRutasBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_mapa_rutas;
      MapView idMapaRutas = ViewBindings.findChildViewById(rootView, id);
      if (idMapaRutas == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a ConstraintLayout.
      return new ActivityMapaRutasBinding((ConstraintLayout) rootView, idMapaRutas);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
