/*
 * Holds typed references to the activity_mantenimiento layout: a ConstraintLayout root with two
 * Buttons and four TextViews. Both inflate overloads build the view tree and delegate to bind,
 * which resolves each child by id in declaration order. A holder is returned only when all six are
 * present. Otherwise a NullPointerException names the first missing id, and the later views are
 * not checked.
 */
package com.melrodex.kveridriverlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrodex.kveridriverlite.R;

public final class ActivityMantenimientoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button idBoton2Avisos;

  @NonNull
  public final Button idBotonMante;

  @NonNull
  public final TextView idTituloKmTotales;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final TextView textView21;

  @NonNull
  public final TextView textView22;

  /**
   * Construction is limited to bind, so a caller never sees a partly filled holder.
   */
  private ActivityMantenimientoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button idBoton2Avisos, @NonNull Button idBotonMante,
      @NonNull TextView idTituloKmTotales, @NonNull TextView textView19,
      @NonNull TextView textView21, @NonNull TextView textView22) {
    this.rootView = rootView;
    this.idBoton2Avisos = idBoton2Avisos;
    this.idBotonMante = idBotonMante;
    this.idTituloKmTotales = idTituloKmTotales;
    this.textView19 = textView19;
    this.textView21 = textView21;
    this.textView22 = textView22;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMantenimientoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is not given layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMantenimientoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns root rather than parent. The manual addView
    // after it does the attaching, and it needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_mantenimiento, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMantenimientoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // id is overwritten before each lookup, so when a break leaves the block it names exactly the
    // view that was null.
    missingId: {
      id = R.id.id_boton2_avisos;
      Button idBoton2Avisos = ViewBindings.findChildViewById(rootView, id);
      if (idBoton2Avisos == null) {
        break missingId;
      }

      id = R.id.id_boton_mante;
      Button idBotonMante = ViewBindings.findChildViewById(rootView, id);
      if (idBotonMante == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_titulo_km_totales;
      TextView idTituloKmTotales = ViewBindings.findChildViewById(rootView, id);
      if (idTituloKmTotales == null) {
        break missingId;
      }

      id = R.id.textView19;
      TextView textView19 = ViewBindings.findChildViewById(rootView, id);
      if (textView19 == null) {
        break missingId;
      }

      id = R.id.textView21;
      TextView textView21 = ViewBindings.findChildViewById(rootView, id);
      if (textView21 == null) {
        break missingId;
      }

      id = R.id.textView22;
      TextView textView22 = ViewBindings.findChildViewById(rootView, id);
      if (textView22 == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if rootView is not a ConstraintLayout, even when
      // every lookup succeeded.
      return new ActivityMantenimientoBinding((ConstraintLayout) rootView, idBoton2Avisos,
          idBotonMante, idTituloKmTotales, textView19, textView21, textView22);
    }
    // For example, if id_boton2_avisos exists but id_boton_mante does not, the scan stops at the
    // second lookup and the message names the resource of id_boton_mante.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
