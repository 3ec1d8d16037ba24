/*
 * Holds typed references to the four TextView children of an item_bluetooth_device view tree under
 * a LinearLayout root: deviceAddress, deviceName, deviceRssi and deviceSignal. The three-argument
 * inflate takes a parent for layout params while leaving attaching optional. bind returns an
 * instance only when all four IDs resolve, so callers can set each text without null checks.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class ItemBluetoothDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceAddress;

  @NonNull
  public final TextView deviceName;

  /**
   * deviceRssi and deviceSignal are separate TextViews. bind does not format or derive either
   * value, so whatever text callers set is shown as given.
   */
  @NonNull
  public final TextView deviceRssi;

  @NonNull
  public final TextView deviceSignal;

  private ItemBluetoothDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceAddress, @NonNull TextView deviceName, @NonNull TextView deviceRssi,
      @NonNull TextView deviceSignal) {
    this.rootView = rootView;
    this.deviceAddress = deviceAddress;
    this.deviceName = deviceName;
    this.deviceRssi = deviceRssi;
    this.deviceSignal = deviceSignal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so parent only supplies layout params. When
    // attachToParent is true the row is added to parent by hand, which needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.item_bluetooth_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBluetoothDeviceBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.device_address;
      TextView deviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (deviceAddress == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.device_rssi;
      TextView deviceRssi = ViewBindings.findChildViewById(rootView, id);
      if (deviceRssi == null) {
        break missingId;
      }

      id = R.id.device_signal;
      TextView deviceSignal = ViewBindings.findChildViewById(rootView, id);
      if (deviceSignal == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new ItemBluetoothDeviceBinding((LinearLayout) rootView, deviceAddress, deviceName,
          deviceRssi, deviceSignal);
    }
    // Reports the first missing ID in lookup order: device_address, then device_name, device_rssi
    // and device_signal.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
