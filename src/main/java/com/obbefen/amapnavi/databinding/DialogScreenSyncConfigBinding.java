/*
 * Holds typed references to the fourteen required children of a dialog_screen_sync_config view
 * tree under a FrameLayout root: two ImageViews, three EditTexts, six RadioButtons and three
 * RadioGroups. inflate ends in bind, which finds each child by ID and returns an instance only
 * when every one exists, so all public fields are non-null once built. The object itself reads,
 * validates and stores no input. The text in the EditTexts and the checked state of the groups are
 * left to whoever holds the binding.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class DialogScreenSyncConfigBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnCancel;

  @NonNull
  public final ImageView btnSave;

  /**
   * The three EditTexts are plain views and nothing here parses their text, so empty or
   * non-numeric entries in etFps or etServerPort reach callers unchanged.
   */
  @NonNull
  public final EditText etFps;

  @NonNull
  public final EditText etServerHost;

  @NonNull
  public final EditText etServerPort;

  /**
   * The six RadioButtons are bound individually alongside the three RadioGroups. bind looks each
   * one up separately and does not check which group contains which button.
   */
  @NonNull
  public final RadioButton rbFrameOff;

  @NonNull
  public final RadioButton rbFrameOn;

  @NonNull
  public final RadioButton rbGestureOscOff;

  @NonNull
  public final RadioButton rbGestureOscOn;

  @NonNull
  public final RadioButton rbHudFullBlack;

  @NonNull
  public final RadioButton rbHudSemiTransparent;

  /**
   * Holding the groups lets callers compare getCheckedRadioButtonId with the ID of a button field,
   * or listen for changes, without walking the hierarchy.
   */
  @NonNull
  public final RadioGroup rgGestureOsc;

  @NonNull
  public final RadioGroup rgHudBackground;

  @NonNull
  public final RadioGroup rgShowFrame;

  private DialogScreenSyncConfigBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnCancel, @NonNull ImageView btnSave, @NonNull EditText etFps,
      @NonNull EditText etServerHost, @NonNull EditText etServerPort,
      @NonNull RadioButton rbFrameOff, @NonNull RadioButton rbFrameOn,
      @NonNull RadioButton rbGestureOscOff, @NonNull RadioButton rbGestureOscOn,
      @NonNull RadioButton rbHudFullBlack, @NonNull RadioButton rbHudSemiTransparent,
      @NonNull RadioGroup rgGestureOsc, @NonNull RadioGroup rgHudBackground,
      @NonNull RadioGroup rgShowFrame) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.etFps = etFps;
    this.etServerHost = etServerHost;
    this.etServerPort = etServerPort;
    this.rbFrameOff = rbFrameOff;
    this.rbFrameOn = rbFrameOn;
    this.rbGestureOscOff = rbGestureOscOff;
    this.rbGestureOscOn = rbGestureOscOn;
    this.rbHudFullBlack = rbHudFullBlack;
    this.rbHudSemiTransparent = rbHudSemiTransparent;
    this.rgGestureOsc = rgGestureOsc;
    this.rgHudBackground = rgHudBackground;
    this.rgShowFrame = rgShowFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogScreenSyncConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogScreenSyncConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is fixed so the inflater returns the layout root rather than parent, and attaching
    // happens by hand afterwards. If parent is null and attachToParent is true, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_screen_sync_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogScreenSyncConfigBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this fixed order, from btn_cancel to rg_show_frame. When several IDs are
      // absent, only the first one in this order is named in the exception.
      id = R.id.btn_cancel;
      ImageView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      ImageView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_fps;
      EditText etFps = ViewBindings.findChildViewById(rootView, id);
      if (etFps == null) {
        break missingId;
      }

      id = R.id.et_server_host;
      EditText etServerHost = ViewBindings.findChildViewById(rootView, id);
      if (etServerHost == null) {
        break missingId;
      }

      id = R.id.et_server_port;
      EditText etServerPort = ViewBindings.findChildViewById(rootView, id);
      if (etServerPort == null) {
        break missingId;
      }

      id = R.id.rb_frame_off;
      RadioButton rbFrameOff = ViewBindings.findChildViewById(rootView, id);
      if (rbFrameOff == null) {
        break missingId;
      }

      id = R.id.rb_frame_on;
      RadioButton rbFrameOn = ViewBindings.findChildViewById(rootView, id);
      if (rbFrameOn == null) {
        break missingId;
      }

      id = R.id.rb_gesture_osc_off;
      RadioButton rbGestureOscOff = ViewBindings.findChildViewById(rootView, id);
      if (rbGestureOscOff == null) {
        break missingId;
      }

      id = R.id.rb_gesture_osc_on;
      RadioButton rbGestureOscOn = ViewBindings.findChildViewById(rootView, id);
      if (rbGestureOscOn == null) {
        break missingId;
      }

      id = R.id.rb_hud_full_black;
      RadioButton rbHudFullBlack = ViewBindings.findChildViewById(rootView, id);
      if (rbHudFullBlack == null) {
        break missingId;
      }

      id = R.id.rb_hud_semi_transparent;
      RadioButton rbHudSemiTransparent = ViewBindings.findChildViewById(rootView, id);
      if (rbHudSemiTransparent == null) {
        break missingId;
      }

      id = R.id.rg_gesture_osc;
      RadioGroup rgGestureOsc = ViewBindings.findChildViewById(rootView, id);
      if (rgGestureOsc == null) {
        break missingId;
      }

      id = R.id.rg_hud_background;
      RadioGroup rgHudBackground = ViewBindings.findChildViewById(rootView, id);
      if (rgHudBackground == null) {
        break missingId;
      }

      id = R.id.rg_show_frame;
      RadioGroup rgShowFrame = ViewBindings.findChildViewById(rootView, id);
      if (rgShowFrame == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if rootView is some other view type, such
      // as the root of a different layout.
      return new DialogScreenSyncConfigBinding((FrameLayout) rootView, btnCancel, btnSave, etFps,
          etServerHost, etServerPort, rbFrameOff, rbFrameOn, rbGestureOscOff, rbGestureOscOn,
          rbHudFullBlack, rbHudSemiTransparent, rgGestureOsc, rgHudBackground, rgShowFrame);
    }
    // Turns the failed ID into its resource entry name, so for a missing et_fps the message ends
    // with the package name followed by :id/et_fps.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
