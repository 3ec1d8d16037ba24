/*
 * Gives typed access to thirteen views of the activity_index layout: CardView and LinearLayout
 * entries plus an ImageView and a TextView. inflate builds the layout and passes its root to bind.
 * bind finds each id in turn and calls the private constructor only when all are present;
 * otherwise it throws NullPointerException naming the first id not found. Fields are final and
 * public, so callers read them directly once the binding exists, and getRoot returns the
 * FrameLayout root.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class ActivityIndexBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as CardView, so the view under btn_about must be a CardView or subclass; swapping its
   * tag for another container makes bind throw ClassCastException.
   */
  @NonNull
  public final CardView btnAbout;

  @NonNull
  public final CardView btnBluetoothConfig;

  @NonNull
  public final CardView btnGestureControl;

  /**
   * Unlike the CardView entries, btnHud and the light, turn and map entries are LinearLayouts, so
   * each must keep that class in the layout.
   */
  @NonNull
  public final LinearLayout btnHud;

  @NonNull
  public final LinearLayout btnLeftLight;

  @NonNull
  public final LinearLayout btnLeftTurn;

  @NonNull
  public final LinearLayout btnMap;

  @NonNull
  public final CardView btnQrScan;

  @NonNull
  public final LinearLayout btnRightLight;

  @NonNull
  public final LinearLayout btnRightTurn;

  @NonNull
  public final CardView btnWifiConfig;

  @NonNull
  public final ImageView ivHandIcon;

  @NonNull
  public final TextView tvHandTimer;

  /**
   * Private and reached only from bind, after every lookup has succeeded.
   */
  private ActivityIndexBinding(@NonNull FrameLayout rootView, @NonNull CardView btnAbout,
      @NonNull CardView btnBluetoothConfig, @NonNull CardView btnGestureControl,
      @NonNull LinearLayout btnHud, @NonNull LinearLayout btnLeftLight,
      @NonNull LinearLayout btnLeftTurn, @NonNull LinearLayout btnMap, @NonNull CardView btnQrScan,
      @NonNull LinearLayout btnRightLight, @NonNull LinearLayout btnRightTurn,
      @NonNull CardView btnWifiConfig, @NonNull ImageView ivHandIcon,
      @NonNull TextView tvHandTimer) {
    this.rootView = rootView;
    this.btnAbout = btnAbout;
    this.btnBluetoothConfig = btnBluetoothConfig;
    this.btnGestureControl = btnGestureControl;
    this.btnHud = btnHud;
    this.btnLeftLight = btnLeftLight;
    this.btnLeftTurn = btnLeftTurn;
    this.btnMap = btnMap;
    this.btnQrScan = btnQrScan;
    this.btnRightLight = btnRightLight;
    this.btnRightTurn = btnRightTurn;
    this.btnWifiConfig = btnWifiConfig;
    this.ivHandIcon = ivHandIcon;
    this.tvHandTimer = tvHandTimer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so nothing is added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root, not parent; attaching, if
    // asked for, happens in the next step.
    View root = inflater.inflate(R.layout.activity_index, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIndexBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup shares this block's exit: a null result breaks out, skips the constructor and
    // reaches the throw with id naming the lookup that failed.
    missingId: {
      id = R.id.btn_about;
      CardView btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btn_bluetooth_config;
      CardView btnBluetoothConfig = ViewBindings.findChildViewById(rootView, id);
      if (btnBluetoothConfig == null) {
        break missingId;
      }

      id = R.id.btn_gesture_control;
      CardView btnGestureControl = ViewBindings.findChildViewById(rootView, id);
      if (btnGestureControl == null) {
        break missingId;
      }

      id = R.id.btn_hud;
      LinearLayout btnHud = ViewBindings.findChildViewById(rootView, id);
      if (btnHud == null) {
        break missingId;
      }

      id = R.id.btn_left_light;
      LinearLayout btnLeftLight = ViewBindings.findChildViewById(rootView, id);
      if (btnLeftLight == null) {
        break missingId;
      }

      id = R.id.btn_left_turn;
      LinearLayout btnLeftTurn = ViewBindings.findChildViewById(rootView, id);
      if (btnLeftTurn == null) {
        break missingId;
      }

      id = R.id.btn_map;
      LinearLayout btnMap = ViewBindings.findChildViewById(rootView, id);
      if (btnMap == null) {
        break missingId;
      }

      id = R.id.btn_qr_scan;
      CardView btnQrScan = ViewBindings.findChildViewById(rootView, id);
      if (btnQrScan == null) {
        break missingId;
      }

      id = R.id.btn_right_light;
      LinearLayout btnRightLight = ViewBindings.findChildViewById(rootView, id);
      if (btnRightLight == null) {
        break missingId;
      }

      id = R.id.btn_right_turn;
      LinearLayout btnRightTurn = ViewBindings.findChildViewById(rootView, id);
      if (btnRightTurn == null) {
        break missingId;
      }

      id = R.id.btn_wifi_config;
      CardView btnWifiConfig = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiConfig == null) {
        break missingId;
      }

      id = R.id.iv_hand_icon;
      ImageView ivHandIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivHandIcon == null) {
        break missingId;
      }

      id = R.id.tv_hand_timer;
      TextView tvHandTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvHandTimer == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups found a view; the cast throws ClassCastException
      // if the bound root is not a FrameLayout.
      return new ActivityIndexBinding((FrameLayout) rootView, btnAbout, btnBluetoothConfig,
          btnGestureControl, btnHud, btnLeftLight, btnLeftTurn, btnMap, btnQrScan, btnRightLight,
          btnRightTurn, btnWifiConfig, ivHandIcon, tvHandTimer);
    }
    // For example, a layout lacking btn_map and btn_qr_scan reports
    // "com.obbefen.amapnavi:id/btn_map", since btn_map is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    // For a missing tv_hand_timer alone, the message reads Missing required view with ID:
    // com.obbefen.amapnavi:id/tv_hand_timer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
