/*
 * Holds typed references to the activity_mante_log layout: a ConstraintLayout root with a ListView
 * and two TextViews. inflate builds the tree and passes it to bind. bind finds each child by id in
 * turn and either returns a holder with all three set or throws a NullPointerException naming the
 * id that was not found.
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

public final class ActivityManteLogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView idListaLog;

  @NonNull
  public final TextView idTexto;

  @NonNull
  public final TextView textView28;

  /**
   * Only reachable from bind, so every field is non-null once the holder is built.
   */
  private ActivityManteLogBinding(@NonNull ConstraintLayout rootView, @NonNull ListView idListaLog,
      @NonNull TextView idTexto, @NonNull TextView textView28) {
    this.rootView = rootView;
    this.idListaLog = idListaLog;
    this.idTexto = idTexto;
    this.textView28 = textView28;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManteLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManteLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the returned view is the layout root rather than parent; parent,
    // when given, only shapes the layout params before the optional addView.
    View root = inflater.inflate(R.layout.activity_mante_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManteLogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field order; the first null jumps past the return to the error path, with id
    // left at that view's id.
    missingId: {
      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_lista_log;
      ListView idListaLog = ViewBindings.findChildViewById(rootView, id);
      if (idListaLog == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_texto;
      TextView idTexto = ViewBindings.findChildViewById(rootView, id);
      if (idTexto == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the bound root is not a ConstraintLayout.
      return new ActivityManteLogBinding((ConstraintLayout) rootView, idListaLog, idTexto,
          textView28);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
