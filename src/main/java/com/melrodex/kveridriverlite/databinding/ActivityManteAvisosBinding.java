/*
 * Holds typed references to the views of the activity_mante_avisos layout: a ConstraintLayout root
 * with one ListView and two TextViews. Both inflate overloads end in bind, which looks up each
 * child by id and builds the holder only when all three exist. Otherwise it throws a
 * NullPointerException that names the first id it could not find.
 */
package com.melrodex.kveridriverlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrodex.kveridriverlite.R;

public final class ActivityManteAvisosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView idListaAvisosMante;

  @NonNull
  public final TextView idTextoRef;

  @NonNull
  public final TextView textView23;

  /**
   * Private, so instances come only from bind, after every lookup has returned a view.
   */
  private ActivityManteAvisosBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView idListaAvisosMante, @NonNull TextView idTextoRef,
      @NonNull TextView textView23) {
    this.rootView = rootView;
    this.idListaAvisosMante = idListaAvisosMante;
    this.idTextoRef = idTextoRef;
    this.textView23 = textView23;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManteAvisosBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false gives a detached root with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManteAvisosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the new root itself and the parent only supplies
    // layout params. Attaching is done below, and it throws NullPointerException if attachToParent
    // is true and parent is null.
    View root = inflater.inflate(R.layout.activity_mante_avisos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManteAvisosBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out here and skips the rest, so id holds the first missing view.
    missingId: {
      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_lista_avisos_mante;
      ListView idListaAvisosMante = ViewBindings.findChildViewById(rootView, id);
      if (idListaAvisosMante == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_texto_ref;
      TextView idTextoRef = ViewBindings.findChildViewById(rootView, id);
      if (idTextoRef == null) {
        break missingId;
      }

      id = R.id.textView23;
      TextView textView23 = ViewBindings.findChildViewById(rootView, id);
      if (textView23 == null) {
        break missingId;
      }

      return new ActivityManteAvisosBinding((ConstraintLayout) rootView, idListaAvisosMante,
          idTextoRef, textView23);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
