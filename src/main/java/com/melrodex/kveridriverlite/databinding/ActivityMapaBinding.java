/*
 * Holds typed references to the activity_mapa layout, whose root is a SlidingUpPanelLayout holding
 * a MapView, nine CheckBoxes, an EditText and four TextViews. inflate builds the tree and hands it
 * to bind, which resolves each child by id in declaration order. bind stops at the first child it
 * cannot find and throws a NullPointerException with that id's resource name. The root is exposed
 * twice, through getRoot and through slidingLayout, because the panel layout is the root rather
 * than a child. Every field is non-null once bind returns.
 */
package com.melrodex.kveridriverlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrodex.kveridriverlite.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.mapsforge.map.android.view.MapView;

public final class ActivityMapaBinding implements ViewBinding {
  @NonNull
  private final SlidingUpPanelLayout rootView;

  @NonNull
  public final CheckBox idAltitud;

  @NonNull
  public final CheckBox idGps;

  @NonNull
  public final CheckBox idGsm;

  @NonNull
  public final MapView idMapa;

  @NonNull
  public final CheckBox idRpm;

  @NonNull
  public final CheckBox idTemp;

  @NonNull
  public final CheckBox idTempAmbi;

  @NonNull
  public final EditText idTextNombreCoche;

  @NonNull
  public final TextView idTexto3Valores;

  @NonNull
  public final TextView idTexto3Valores3;

  @NonNull
  public final CheckBox idVelocidad;

  @NonNull
  public final CheckBox idVoltajeBateria;

  @NonNull
  public final CheckBox idVoltajeInterno;

  /**
   * Same object as rootView; bind takes it from the root itself, not from a lookup.
   */
  @NonNull
  public final SlidingUpPanelLayout slidingLayout;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView7;

  /**
   * Private; only bind calls it, passing the root both as rootView and as slidingLayout.
   */
  private ActivityMapaBinding(@NonNull SlidingUpPanelLayout rootView, @NonNull CheckBox idAltitud,
      @NonNull CheckBox idGps, @NonNull CheckBox idGsm, @NonNull MapView idMapa,
      @NonNull CheckBox idRpm, @NonNull CheckBox idTemp, @NonNull CheckBox idTempAmbi,
      @NonNull EditText idTextNombreCoche, @NonNull TextView idTexto3Valores,
      @NonNull TextView idTexto3Valores3, @NonNull CheckBox idVelocidad,
      @NonNull CheckBox idVoltajeBateria, @NonNull CheckBox idVoltajeInterno,
      @NonNull SlidingUpPanelLayout slidingLayout, @NonNull TextView textView12,
      @NonNull TextView textView7) {
    this.rootView = rootView;
    this.idAltitud = idAltitud;
    this.idGps = idGps;
    this.idGsm = idGsm;
    this.idMapa = idMapa;
    this.idRpm = idRpm;
    this.idTemp = idTemp;
    this.idTempAmbi = idTempAmbi;
    this.idTextNombreCoche = idTextNombreCoche;
    this.idTexto3Valores = idTexto3Valores;
    this.idTexto3Valores3 = idTexto3Valores3;
    this.idVelocidad = idVelocidad;
    this.idVoltajeBateria = idVoltajeBateria;
    this.idVoltajeInterno = idVoltajeInterno;
    this.slidingLayout = slidingLayout;
    this.textView12 = textView12;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public SlidingUpPanelLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapaBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so root is the panel layout itself. The optional addView
    // attaches it, and passing true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_mapa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id still set to that view's id, so only the first missing
    // view is ever reported.
    missingId: {
      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_altitud;
      CheckBox idAltitud = ViewBindings.findChildViewById(rootView, id);
      if (idAltitud == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_gps;
      CheckBox idGps = ViewBindings.findChildViewById(rootView, id);
      if (idGps == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_gsm;
      CheckBox idGsm = ViewBindings.findChildViewById(rootView, id);
      if (idGsm == null) {
        break missingId;
      }

      id = R.id.id_mapa;
      MapView idMapa = ViewBindings.findChildViewById(rootView, id);
      if (idMapa == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_rpm;
      CheckBox idRpm = ViewBindings.findChildViewById(rootView, id);
      if (idRpm == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_temp;
      CheckBox idTemp = ViewBindings.findChildViewById(rootView, id);
      if (idTemp == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_temp_ambi;
      CheckBox idTempAmbi = ViewBindings.findChildViewById(rootView, id);
      if (idTempAmbi == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_text_nombre_coche;
      EditText idTextNombreCoche = ViewBindings.findChildViewById(rootView, id);
      if (idTextNombreCoche == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_texto_3_valores;
      TextView idTexto3Valores = ViewBindings.findChildViewById(rootView, id);
      if (idTexto3Valores == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_texto_3_valores3;
      TextView idTexto3Valores3 = ViewBindings.findChildViewById(rootView, id);
      if (idTexto3Valores3 == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_velocidad;
      CheckBox idVelocidad = ViewBindings.findChildViewById(rootView, id);
      if (idVelocidad == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_voltaje_bateria;
      CheckBox idVoltajeBateria = ViewBindings.findChildViewById(rootView, id);
      if (idVoltajeBateria == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_voltaje_interno;
      CheckBox idVoltajeInterno = ViewBindings.findChildViewById(rootView, id);
      if (idVoltajeInterno == null) {
        break missingId;
      }

      // The panel layout is the root view itself, so it is taken by a cast rather than by a
      // lookup. The cast throws ClassCastException if the root has another type, and no break
      // follows, so the stale id from the previous lookup is never reported.
      SlidingUpPanelLayout slidingLayout = (SlidingUpPanelLayout) rootView;

      // Lookups resume after the cast; a root of the wrong type never reaches this point.
      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // rootView is cast again here, and the same object goes into both the root and slidingLayout
      // parameters.
      return new ActivityMapaBinding((SlidingUpPanelLayout) rootView, idAltitud, idGps, idGsm,
          idMapa, idRpm, idTemp, idTempAmbi, idTextNombreCoche, idTexto3Valores, idTexto3Valores3,
          idVelocidad, idVoltajeBateria, idVoltajeInterno, slidingLayout, textView12, textView7);
    }
    // For example, if only id_gsm were absent, id_altitud and id_gps resolve, the third lookup
    // breaks, and the message names the resource of id_gsm; none of the later lookups run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
