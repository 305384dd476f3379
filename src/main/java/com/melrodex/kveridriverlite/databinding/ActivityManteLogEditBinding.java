/*
 * Holds typed references to the activity_mante_log_edit layout: a ConstraintLayout root containing
 * a Button, two EditTexts and three TextViews. inflate creates the tree, optionally adds it to a
 * parent and hands it to bind. bind checks the six children one by one by id and returns a holder
 * only if all of them exist. The first absent child stops the scan and is reported by resource
 * name in a NullPointerException.
 */
package com.melrodex.kveridriverlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melrodex.kveridriverlite.R;

public final class ActivityManteLogEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button idBotonLogSave;

  @NonNull
  public final EditText idTextLogEdit;

  @NonNull
  public final EditText idTextLogEditDesc;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView18;

  @NonNull
  public final TextView textView27;

  /**
   * Private; bind is the only caller, and it passes non-null views in the field order declared
   * above.
   */
  private ActivityManteLogEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button idBotonLogSave, @NonNull EditText idTextLogEdit,
      @NonNull EditText idTextLogEditDesc, @NonNull TextView textView17,
      @NonNull TextView textView18, @NonNull TextView textView27) {
    this.rootView = rootView;
    this.idBotonLogSave = idBotonLogSave;
    this.idTextLogEdit = idTextLogEdit;
    this.idTextLogEditDesc = idTextLogEditDesc;
    this.textView17 = textView17;
    this.textView18 = textView18;
    this.textView27 = textView27;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManteLogEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent layout params and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManteLogEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so root is the layout's own root view. Attaching is a separate
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_mante_log_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManteLogEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Leaving this block by break means a lookup failed; reaching the return means all six
    // succeeded.
    missingId: {
      id = R.id.id_boton_log_save;
      Button idBotonLogSave = ViewBindings.findChildViewById(rootView, id);
      if (idBotonLogSave == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_text_log_edit;
      EditText idTextLogEdit = ViewBindings.findChildViewById(rootView, id);
      if (idTextLogEdit == null) {
        break missingId;
      }

      id = com.veridriver.melrodex.veridriversoftbend.R.id.id_text_log_edit_desc;
      EditText idTextLogEditDesc = ViewBindings.findChildViewById(rootView, id);
      if (idTextLogEditDesc == null) {
        break missingId;
      }

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      id = R.id.textView18;
      TextView textView18 = ViewBindings.findChildViewById(rootView, id);
      if (textView18 == null) {
        break missingId;
      }

      id = R.id.textView27;
      TextView textView27 = ViewBindings.findChildViewById(rootView, id);
      if (textView27 == null) {
        break missingId;
      }

      return new ActivityManteLogEditBinding((ConstraintLayout) rootView, idBotonLogSave,
          idTextLogEdit, idTextLogEditDesc, textView17, textView18, textView27);
    }
    // getResourceName turns the integer id into its package:type/name form, and it throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
