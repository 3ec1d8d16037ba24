/*
 * Gives typed access to the dialog_ble_uuid_config layout: inflate builds the tree and hands its
 * root to bind, which finds three ImageView buttons and the uuid_service, uuid_rx and uuid_tx
 * EditTexts, then wraps them with the FrameLayout root. The lookups stop at the first absent view
 * and bind throws, so a returned binding has every field set.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class DialogBleUuidConfigBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnPresetReset;

  @NonNull
  public final ImageView btnUuidCancel;

  @NonNull
  public final ImageView btnUuidSave;

  @NonNull
  public final EditText uuidRx;

  @NonNull
  public final EditText uuidService;

  @NonNull
  public final EditText uuidTx;

  /**
   * Private: the only caller is bind, after all six lookups succeeded.
   */
  private DialogBleUuidConfigBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnPresetReset, @NonNull ImageView btnUuidCancel,
      @NonNull ImageView btnUuidSave, @NonNull EditText uuidRx, @NonNull EditText uuidService,
      @NonNull EditText uuidTx) {
    this.rootView = rootView;
    this.btnPresetReset = btnPresetReset;
    this.btnUuidCancel = btnUuidCancel;
    this.btnUuidSave = btnUuidSave;
    this.uuidRx = uuidRx;
    this.uuidService = uuidService;
    this.uuidTx = uuidTx;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBleUuidConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBleUuidConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false for the inflater; the manual addView below runs only on request, and
    // then parent must not be null.
    View root = inflater.inflate(R.layout.dialog_ble_uuid_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBleUuidConfigBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Order is the three buttons, then uuid_rx, uuid_service, uuid_tx: if uuid_rx is missing, id
      // holds it at the break, the buttons were found, and the last two fields are never checked.
      id = R.id.btn_preset_reset;
      ImageView btnPresetReset = ViewBindings.findChildViewById(rootView, id);
      if (btnPresetReset == null) {
        break missingId;
      }

      id = R.id.btn_uuid_cancel;
      ImageView btnUuidCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnUuidCancel == null) {
        break missingId;
      }

      id = R.id.btn_uuid_save;
      ImageView btnUuidSave = ViewBindings.findChildViewById(rootView, id);
      if (btnUuidSave == null) {
        break missingId;
      }

      id = R.id.uuid_rx;
      EditText uuidRx = ViewBindings.findChildViewById(rootView, id);
      if (uuidRx == null) {
        break missingId;
      }

      id = R.id.uuid_service;
      EditText uuidService = ViewBindings.findChildViewById(rootView, id);
      if (uuidService == null) {
        break missingId;
      }

      id = R.id.uuid_tx;
      EditText uuidTx = ViewBindings.findChildViewById(rootView, id);
      if (uuidTx == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new DialogBleUuidConfigBinding((FrameLayout) rootView, btnPresetReset, btnUuidCancel,
          btnUuidSave, uuidRx, uuidService, uuidTx);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only reached through a break, so id names a view that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
