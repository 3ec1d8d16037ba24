/*
 * Holds typed references to the six required children of a dialog_qr_result view tree: two
 * ImageViews and four TextViews under a FrameLayout root. Both inflate overloads end in bind,
 * which finds each child by ID and builds an instance only when all six exist, so every public
 * field is non-null once the object is constructed. The object keeps no state beyond these
 * references.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class DialogQrResultBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnApply;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final TextView tvIpAddress;

  @NonNull
  public final TextView tvUuid;

  @NonNull
  public final TextView tvWifiPassword;

  @NonNull
  public final TextView tvWifiSsid;

  /**
   * Private so that instances come only from bind, after every view has been found.
   */
  private DialogQrResultBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnApply,
      @NonNull ImageView btnCancel, @NonNull TextView tvIpAddress, @NonNull TextView tvUuid,
      @NonNull TextView tvWifiPassword, @NonNull TextView tvWifiSsid) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnCancel = btnCancel;
    this.tvIpAddress = tvIpAddress;
    this.tvUuid = tvUuid;
    this.tvWifiPassword = tvWifiPassword;
    this.tvWifiSsid = tvWifiSsid;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attaching, so the root receives
    // no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root. The false argument makes
    // the inflater return the layout's own root rather than parent, and attaching is then done by
    // hand, so bind always sees that root. If attachToParent is true and parent is null, the
    // addView call below throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_qr_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrResultBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_apply;
      ImageView btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      ImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.tv_ip_address;
      TextView tvIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvIpAddress == null) {
        break missingId;
      }

      id = R.id.tv_uuid;
      TextView tvUuid = ViewBindings.findChildViewById(rootView, id);
      if (tvUuid == null) {
        break missingId;
      }

      id = R.id.tv_wifi_password;
      TextView tvWifiPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPassword == null) {
        break missingId;
      }

      id = R.id.tv_wifi_ssid;
      TextView tvWifiSsid = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiSsid == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a FrameLayout, for instance when bind is
      // given a view other than this layout's root.
      return new DialogQrResultBinding((FrameLayout) rootView, btnApply, btnCancel, tvIpAddress,
          tvUuid, tvWifiPassword, tvWifiSsid);
    }
    // id still holds the lookup that failed, so for a missing tv_uuid the message ends with its
    // full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
