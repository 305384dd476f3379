/*
 * Holds a typed reference to the single MapView in the activity_mapa_avisos layout, under a
 * ConstraintLayout root. inflate builds the tree and calls bind, which returns the holder if the
 * MapView is found and otherwise throws a NullPointerException naming its id.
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

public final class ActivityMapaAvisosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MapView idMapaAvisos;

  private ActivityMapaAvisosBinding(@NonNull ConstraintLayout rootView,
      @NonNull MapView idMapaAvisos) {
    this.rootView = rootView;
    this.idMapaAvisos = idMapaAvisos;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapaAvisosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapaAvisosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so root is the layout root. The addView below attaches it and needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_mapa_avisos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapaAvisosBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // With one lookup, the only id this block can report is the MapView's.
    missingId: {
      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_mapa_avisos;
      MapView idMapaAvisos = ViewBindings.findChildViewById(rootView, id);
      if (idMapaAvisos == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ActivityMapaAvisosBinding((ConstraintLayout) rootView, idMapaAvisos);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
