/*
 * Gives typed access to the dialog_qr_config_confirm layout: inflate builds the tree and bind
 * finds the cancel and confirm ImageViews and four TextViews for device, ip, password and uuid,
 * then wraps them with the FrameLayout root. The first absent view stops the search and bind
 * throws, so a returned binding holds no null field.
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

public final class DialogQrConfigConfirmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final ImageView btnConfirm;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvIp;

  @NonNull
  public final TextView tvPassword;

  @NonNull
  public final TextView tvUuid;

  /**
   * Called only from bind after all six lookups returned views.
   */
  private DialogQrConfigConfirmBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnCancel, @NonNull ImageView btnConfirm, @NonNull TextView tvDevice,
      @NonNull TextView tvIp, @NonNull TextView tvPassword, @NonNull TextView tvUuid) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.tvDevice = tvDevice;
    this.tvIp = tvIp;
    this.tvPassword = tvPassword;
    this.tvUuid = tvUuid;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrConfigConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrConfigConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; addView attaches the root on request, and then
    // parent must not be null.
    View root = inflater.inflate(R.layout.dialog_qr_config_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrConfigConfirmBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Each lookup searches only under this rootView, so btn_cancel and btn_confirm, which the
      // file-name dialog's layout also uses, resolve to this dialog's own buttons.
      id = R.id.btn_cancel;
      ImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      ImageView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      // Reached only when both buttons exist; if tv_device is missing, tv_ip, tv_password and
      // tv_uuid are never looked up.
      id = R.id.tv_device;
      TextView tvDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice == null) {
        break missingId;
      }

      id = R.id.tv_ip;
      TextView tvIp = ViewBindings.findChildViewById(rootView, id);
      if (tvIp == null) {
        break missingId;
      }

      id = R.id.tv_password;
      TextView tvPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tv_uuid;
      TextView tvUuid = ViewBindings.findChildViewById(rootView, id);
      if (tvUuid == null) {
        break missingId;
      }

      // The cast needs the root to be a FrameLayout, otherwise ClassCastException.
      return new DialogQrConfigConfirmBinding((FrameLayout) rootView, btnCancel, btnConfirm,
          tvDevice, tvIp, tvPassword, tvUuid);
    }
    // For a missing tv_ip, the message reads "Missing required view with ID:
    // com.obbefen.amapnavi:id/tv_ip".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
