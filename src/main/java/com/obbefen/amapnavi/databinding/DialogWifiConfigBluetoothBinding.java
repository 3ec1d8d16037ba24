/*
 * Holds typed references to the four required children of a dialog_wifi_config_bluetooth view
 * tree: two ImageViews and two EditTexts. Unlike the FrameLayout-rooted dialogs, its root is a
 * LinearLayout, and getRoot returns it with that type. inflate ends in bind, which builds an
 * instance only once all four IDs resolve, so every field is non-null.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class DialogWifiConfigBluetoothBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnWifiCancel;

  @NonNull
  public final ImageView btnWifiConfirm;

  /**
   * The EditTexts are returned as found. Reading, trimming or checking the entered text is left to
   * callers, since nothing here touches it.
   */
  @NonNull
  public final EditText wifiPasswordInput;

  @NonNull
  public final EditText wifiSsidInput;

  private DialogWifiConfigBluetoothBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnWifiCancel, @NonNull ImageView btnWifiConfirm,
      @NonNull EditText wifiPasswordInput, @NonNull EditText wifiSsidInput) {
    this.rootView = rootView;
    this.btnWifiCancel = btnWifiCancel;
    this.btnWifiConfirm = btnWifiConfirm;
    this.wifiPasswordInput = wifiPasswordInput;
    this.wifiSsidInput = wifiSsidInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWifiConfigBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWifiConfigBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind receives it rather than parent. Attaching to parent
    // is done explicitly and needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_wifi_config_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWifiConfigBluetoothBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_wifi_cancel;
      ImageView btnWifiCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiCancel == null) {
        break missingId;
      }

      id = R.id.btn_wifi_confirm;
      ImageView btnWifiConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiConfirm == null) {
        break missingId;
      }

      id = R.id.wifi_password_input;
      EditText wifiPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (wifiPasswordInput == null) {
        break missingId;
      }

      id = R.id.wifi_ssid_input;
      EditText wifiSsidInput = ViewBindings.findChildViewById(rootView, id);
      if (wifiSsidInput == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, for example a
      // FrameLayout root from another dialog layout.
      return new DialogWifiConfigBluetoothBinding((LinearLayout) rootView, btnWifiCancel,
          btnWifiConfirm, wifiPasswordInput, wifiSsidInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
