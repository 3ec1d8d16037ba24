/*
 * Gives typed access to the dialog_bluetooth_config layout: inflate builds the tree and passes its
 * root to bind, which finds two ImageView buttons, the config_interval EditText and two Switch
 * views, then wraps them with the FrameLayout root. A missing view stops the search and turns into
 * a NullPointerException naming it.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class DialogBluetoothConfigBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnConfigCancel;

  @NonNull
  public final ImageView btnConfigSave;

  @NonNull
  public final EditText configInterval;

  @NonNull
  public final Switch configRxhex;

  @NonNull
  public final Switch configTxhex;

  /**
   * Only bind calls this, with every view already found.
   */
  private DialogBluetoothConfigBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnConfigCancel, @NonNull ImageView btnConfigSave,
      @NonNull EditText configInterval, @NonNull Switch configRxhex, @NonNull Switch configTxhex) {
    this.rootView = rootView;
    this.btnConfigCancel = btnConfigCancel;
    this.btnConfigSave = btnConfigSave;
    this.configInterval = configInterval;
    this.configRxhex = configRxhex;
    this.configTxhex = configTxhex;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBluetoothConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBluetoothConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while inflating; attaching happens below only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_bluetooth_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBluetoothConfigBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Views are looked up in field order; if btn_config_save is missing, btn_config_cancel was
      // found and the interval and switch lookups never run.
      id = R.id.btn_config_cancel;
      ImageView btnConfigCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigCancel == null) {
        break missingId;
      }

      id = R.id.btn_config_save;
      ImageView btnConfigSave = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigSave == null) {
        break missingId;
      }

      id = R.id.config_interval;
      EditText configInterval = ViewBindings.findChildViewById(rootView, id);
      if (configInterval == null) {
        break missingId;
      }

      id = R.id.config_rxhex;
      // The result type comes from the variable, so a view with this id that is not a Switch
      // throws ClassCastException on assignment instead of returning null.
      Switch configRxhex = ViewBindings.findChildViewById(rootView, id);
      if (configRxhex == null) {
        break missingId;
      }

      id = R.id.config_txhex;
      Switch configTxhex = ViewBindings.findChildViewById(rootView, id);
      if (configTxhex == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new DialogBluetoothConfigBinding((FrameLayout) rootView, btnConfigCancel,
          btnConfigSave, configInterval, configRxhex, configTxhex);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown for the view whose id was stored last before the break.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
