/*
 * Binds the routes layout, holding typed, non-null references to twelve child views under a
 * private ConstraintLayout root: three seek bars, a button, a calendar and seven text views.
 * inflate creates the view tree and hands its root to bind, or bind can be called on an existing
 * root. bind resolves the views one by one in field order and constructs the binding only when
 * every lookup succeeds; otherwise it throws an exception that names the first missing ID. The
 * final fields keep each instance tied to one tree.
 */
package com.melrodex.kveridriverlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrodex.kveridriverlite.R;

public final class ActivityRutasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView editTextTextPersonName;

  @NonNull
  public final SeekBar idBarraCoche;

  @NonNull
  public final SeekBar idBarraHoraIn;

  @NonNull
  public final SeekBar idBarraHoraOut;

  @NonNull
  public final Button idBotonCalculoRutas;

  @NonNull
  public final CalendarView idCalendario;

  @NonNull
  public final TextView idCocheSeleccionado;

  @NonNull
  public final TextView idHoraFin;

  @NonNull
  public final TextView idHoraInicio;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView9;

  /**
   * Reachable only from bind, which guarantees that every argument is non-null.
   */
  private ActivityRutasBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView editTextTextPersonName, @NonNull SeekBar idBarraCoche,
      @NonNull SeekBar idBarraHoraIn, @NonNull SeekBar idBarraHoraOut,
      @NonNull Button idBotonCalculoRutas, @NonNull CalendarView idCalendario,
      @NonNull TextView idCocheSeleccionado, @NonNull TextView idHoraFin,
      @NonNull TextView idHoraInicio, @NonNull TextView textView10, @NonNull TextView textView11,
      @NonNull TextView textView9) {
    this.rootView = rootView;
    this.editTextTextPersonName = editTextTextPersonName;
    this.idBarraCoche = idBarraCoche;
    this.idBarraHoraIn = idBarraHoraIn;
    this.idBarraHoraOut = idBarraHoraOut;
    this.idBotonCalculoRutas = idBotonCalculoRutas;
    this.idCalendario = idCalendario;
    this.idCocheSeleccionado = idCocheSeleccionado;
    this.idHoraFin = idHoraFin;
    this.idHoraInicio = idHoraInicio;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView9 = textView9;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRutasBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRutasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater, so the tree is built detached and the
    // addView below is the only attach step.
    View root = inflater.inflate(R.layout.activity_rutas, parent, false);
    // A true flag requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRutasBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be named in the exception.
    int id;
    // Every lookup below breaks to the error path on null; reaching the end of the block means all
    // twelve views exist.
    missingId: {
      id = R.id.editTextTextPersonName;
      // Only descendants of rootView are searched, not rootView itself.
      TextView editTextTextPersonName = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextPersonName == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_barra_coche;
      SeekBar idBarraCoche = ViewBindings.findChildViewById(rootView, id);
      if (idBarraCoche == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_barra_hora_in;
      SeekBar idBarraHoraIn = ViewBindings.findChildViewById(rootView, id);
      if (idBarraHoraIn == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_barra_hora_out;
      SeekBar idBarraHoraOut = ViewBindings.findChildViewById(rootView, id);
      if (idBarraHoraOut == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_boton_calculo_rutas;
      Button idBotonCalculoRutas = ViewBindings.findChildViewById(rootView, id);
      if (idBotonCalculoRutas == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_calendario;
      CalendarView idCalendario = ViewBindings.findChildViewById(rootView, id);
      if (idCalendario == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_coche_seleccionado;
      TextView idCocheSeleccionado = ViewBindings.findChildViewById(rootView, id);
      if (idCocheSeleccionado == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_hora_fin;
      TextView idHoraFin = ViewBindings.findChildViewById(rootView, id);
      if (idHoraFin == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_hora_inicio;
      TextView idHoraInicio = ViewBindings.findChildViewById(rootView, id);
      if (idHoraInicio == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout, but only after all twelve
      // lookups have passed.
      return new ActivityRutasBinding((ConstraintLayout) rootView, editTextTextPersonName,
          idBarraCoche, idBarraHoraIn, idBarraHoraOut, idBotonCalculoRutas, idCalendario,
          idCocheSeleccionado, idHoraFin, idHoraInicio, textView10, textView11, textView9);
    }
    // id holds the ID whose lookup failed last, which is the first missing one, because the
    // lookups stop at the first null. If idCalendario is absent, the message names id_calendario.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
