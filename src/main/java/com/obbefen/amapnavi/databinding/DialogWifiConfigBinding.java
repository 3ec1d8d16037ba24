/*
 * Holds typed references to the three required children of a dialog_wifi_config view tree under a
 * FrameLayout root: one ImageView and two LinearLayouts. inflate ends in bind, which returns an
 * instance only when all three IDs are found, so the public fields are never null.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class DialogWifiConfigBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  /**
   * Typed as LinearLayout, not as a button class, so any click listener a caller sets applies to
   * that whole container.
   */
  @NonNull
  public final LinearLayout btnScreenSyncSettings;

  @NonNull
  public final LinearLayout btnUploadFile;

  private DialogWifiConfigBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull LinearLayout btnScreenSyncSettings, @NonNull LinearLayout btnUploadFile) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnScreenSyncSettings = btnScreenSyncSettings;
    this.btnUploadFile = btnUploadFile;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWifiConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWifiConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the layout. When attachToParent is true the root is added to
    // parent by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_wifi_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWifiConfigBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_screen_sync_settings;
      LinearLayout btnScreenSyncSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnScreenSyncSettings == null) {
        break missingId;
      }

      id = R.id.btn_upload_file;
      LinearLayout btnUploadFile = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadFile == null) {
        break missingId;
      }

      // Casting to FrameLayout throws ClassCastException if the root is a different view type.
      return new DialogWifiConfigBinding((FrameLayout) rootView, btnClose, btnScreenSyncSettings,
          btnUploadFile);
    }
    // id holds the first failed lookup in the order btn_close, btn_screen_sync_settings,
    // btn_upload_file, and is reported by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
