/*
 * Gives typed access to the activity_wifi_config layout: inflate creates the view tree and passes
 * its root to bind, which looks up two ImageView buttons and two EditText fields and wraps them
 * with the FrameLayout root in an immutable instance. The first lookup that comes back null ends
 * the search, and the call throws instead.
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

public final class ActivityWifiConfigBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnWifiCancel;

  @NonNull
  public final ImageView btnWifiConfirm;

  @NonNull
  public final EditText wifiPasswordInput;

  @NonNull
  public final EditText wifiSsidInput;

  /**
   * Reached only from bind once all four lookups returned views.
   */
  private ActivityWifiConfigBinding(@NonNull FrameLayout rootView,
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
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWifiConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWifiConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the root take layout params from it;
    // addView then attaches it only on request.
    View root = inflater.inflate(R.layout.activity_wifi_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWifiConfigBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Lookups go in field order, and id keeps the last one tried: if btn_wifi_confirm is
      // missing, the cancel button was found, the two inputs are never looked up, and the message
      // names btn_wifi_confirm.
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

      // The cast requires the layout's root to be a FrameLayout, otherwise a ClassCastException
      // follows even though every child was found.
      return new ActivityWifiConfigBinding((FrameLayout) rootView, btnWifiCancel, btnWifiConfirm,
          wifiPasswordInput, wifiSsidInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
