/*
 * Wraps one inflated preferences layout and holds a typed, non-null reference to each of its
 * nineteen child views, with the ConstraintLayout root kept privately. Callers get an instance
 * either from inflate, which inflates the layout and passes the root to bind, or by calling bind
 * on a root view they already have. bind looks up every view in a fixed order and builds the
 * object only when all of them are found, so an instance never has a missing field. All fields are
 * final, so an instance stays tied to the one view tree it was built from.
 */
package com.melrodex.kveridriverlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrodex.kveridriverlite.R;

public final class ActivityPreferenciasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Switch idBotonActivarAvisos;

  @NonNull
  public final EditText idCorreo;

  @NonNull
  public final EditText idLimiteVelc;

  @NonNull
  public final EditText idNomUsuario;

  @NonNull
  public final EditText idPassAnterior;

  @NonNull
  public final EditText idPassUsuario;

  @NonNull
  public final RadioButton idRadioDiesel;

  @NonNull
  public final RadioButton idRadioGas;

  @NonNull
  public final RadioGroup idRadioGrupo;

  @NonNull
  public final EditText idTextoPrefsKm;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView20;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  /**
   * Private so that instances come only from bind, which checks every reference before passing it
   * in; the parameters follow the field order exactly.
   */
  private ActivityPreferenciasBinding(@NonNull ConstraintLayout rootView,
      @NonNull Switch idBotonActivarAvisos, @NonNull EditText idCorreo,
      @NonNull EditText idLimiteVelc, @NonNull EditText idNomUsuario,
      @NonNull EditText idPassAnterior, @NonNull EditText idPassUsuario,
      @NonNull RadioButton idRadioDiesel, @NonNull RadioButton idRadioGas,
      @NonNull RadioGroup idRadioGrupo, @NonNull EditText idTextoPrefsKm,
      @NonNull TextView textView, @NonNull TextView textView15, @NonNull TextView textView16,
      @NonNull TextView textView2, @NonNull TextView textView20, @NonNull TextView textView3,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView6) {
    this.rootView = rootView;
    this.idBotonActivarAvisos = idBotonActivarAvisos;
    this.idCorreo = idCorreo;
    this.idLimiteVelc = idLimiteVelc;
    this.idNomUsuario = idNomUsuario;
    this.idPassAnterior = idPassAnterior;
    this.idPassUsuario = idPassUsuario;
    this.idRadioDiesel = idRadioDiesel;
    this.idRadioGas = idRadioGas;
    this.idRadioGrupo = idRadioGrupo;
    this.idTextoPrefsKm = idTextoPrefsKm;
    this.textView = textView;
    this.textView15 = textView15;
    this.textView16 = textView16;
    this.textView2 = textView2;
    this.textView20 = textView20;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreferenciasBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from any container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreferenciasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can supply LayoutParams for root, but attaching is always false
    // here, so the addView below is the only attach and it happens before bind.
    View root = inflater.inflate(R.layout.activity_preferencias, parent, false);
    // attachToParent true requires a non-null parent; with a null parent the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreferenciasBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be named in the exception.
    int id;
    // The labeled block sends each failed lookup to the shared error path after it; control can
    // leave the block only through break, because its last statement returns.
    missingId: {
      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_boton_activar_avisos;
      // findChildViewById searches the views beneath rootView and returns null when none has the
      // ID, so rootView's own ID is never matched.
      Switch idBotonActivarAvisos = ViewBindings.findChildViewById(rootView, id);
      if (idBotonActivarAvisos == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_correo;
      EditText idCorreo = ViewBindings.findChildViewById(rootView, id);
      if (idCorreo == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_limite_velc;
      EditText idLimiteVelc = ViewBindings.findChildViewById(rootView, id);
      if (idLimiteVelc == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_nom_usuario;
      EditText idNomUsuario = ViewBindings.findChildViewById(rootView, id);
      if (idNomUsuario == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_pass_anterior;
      EditText idPassAnterior = ViewBindings.findChildViewById(rootView, id);
      if (idPassAnterior == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_pass_usuario;
      EditText idPassUsuario = ViewBindings.findChildViewById(rootView, id);
      if (idPassUsuario == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_radio_diesel;
      RadioButton idRadioDiesel = ViewBindings.findChildViewById(rootView, id);
      if (idRadioDiesel == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_radio_gas;
      RadioButton idRadioGas = ViewBindings.findChildViewById(rootView, id);
      if (idRadioGas == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_radio_grupo;
      RadioGroup idRadioGrupo = ViewBindings.findChildViewById(rootView, id);
      if (idRadioGrupo == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_texto_prefs_km;
      EditText idTextoPrefsKm = ViewBindings.findChildViewById(rootView, id);
      if (idTextoPrefsKm == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(rootView, id);
      if (textView20 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a ConstraintLayout; it
      // runs only after all nineteen lookups succeed.
      return new ActivityPreferenciasBinding((ConstraintLayout) rootView, idBotonActivarAvisos,
          idCorreo, idLimiteVelc, idNomUsuario, idPassAnterior, idPassUsuario, idRadioDiesel,
          idRadioGas, idRadioGrupo, idTextoPrefsKm, textView, textView15, textView16, textView2,
          textView20, textView3, textView4, textView5, textView6);
    }
    // id still holds the first ID that failed. For example, if idBotonActivarAvisos is found but
    // idCorreo is not, the message names the id_correo resource. getResourceName throws
    // Resources.NotFoundException if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with an exception rather than returning null means callers never receive a partly
    // bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
