/*
 * Gives typed access to the eleven views of the activity_route_setting layout. These are three
 * ImageViews, two search TextViews, and, for each of the start and end points, a name EditText
 * plus latitude and longitude TextViews. inflate builds the layout and hands the root to bind.
 * bind looks up every id in alphabetical order and calls the private constructor only when all are
 * found; otherwise it throws NullPointerException with the first missing id. The fields are final
 * and public, and getRoot returns the FrameLayout root.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

public final class ActivityRouteSettingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnReset;

  @NonNull
  public final ImageView btnSave;

  @NonNull
  public final TextView btnSearchEnd;

  @NonNull
  public final TextView btnSearchStart;

  /**
   * The latitude and longitude fields are held as TextView while the name fields are EditText, so
   * callers get only TextView members here; the layout may still declare EditText, as any subclass
   * passes the cast.
   */
  @NonNull
  public final TextView etEndLat;

  @NonNull
  public final TextView etEndLng;

  @NonNull
  public final EditText etEndName;

  @NonNull
  public final TextView etStartLat;

  @NonNull
  public final TextView etStartLng;

  @NonNull
  public final EditText etStartName;

  /**
   * Only bind calls this, after all eleven lookups returned a view.
   */
  private ActivityRouteSettingBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose,
      @NonNull ImageView btnReset, @NonNull ImageView btnSave, @NonNull TextView btnSearchEnd,
      @NonNull TextView btnSearchStart, @NonNull TextView etEndLat, @NonNull TextView etEndLng,
      @NonNull EditText etEndName, @NonNull TextView etStartLat, @NonNull TextView etStartLng,
      @NonNull EditText etStartName) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnReset = btnReset;
    this.btnSave = btnSave;
    this.btnSearchEnd = btnSearchEnd;
    this.btnSearchStart = btnSearchStart;
    this.etEndLat = etEndLat;
    this.etEndLng = etEndLng;
    this.etEndName = etEndName;
    this.etStartLat = etStartLat;
    this.etStartLng = etStartLng;
    this.etStartName = etStartName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRouteSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflated root carries no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRouteSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because true would make inflate return parent
    // rather than the layout root passed to bind.
    View root = inflater.inflate(R.layout.activity_route_setting, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRouteSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup breaks out of this block, skipping the constructor so the throw below runs
    // with id set to the failing lookup.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      ImageView btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btn_save;
      ImageView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_search_end;
      TextView btnSearchEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchEnd == null) {
        break missingId;
      }

      id = R.id.btn_search_start;
      TextView btnSearchStart = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchStart == null) {
        break missingId;
      }

      id = R.id.et_end_lat;
      TextView etEndLat = ViewBindings.findChildViewById(rootView, id);
      if (etEndLat == null) {
        break missingId;
      }

      id = R.id.et_end_lng;
      TextView etEndLng = ViewBindings.findChildViewById(rootView, id);
      if (etEndLng == null) {
        break missingId;
      }

      id = R.id.et_end_name;
      // The EditText type is enforced by the cast on assignment, so a plain TextView under
      // et_end_name throws ClassCastException instead of breaking out.
      EditText etEndName = ViewBindings.findChildViewById(rootView, id);
      if (etEndName == null) {
        break missingId;
      }

      id = R.id.et_start_lat;
      TextView etStartLat = ViewBindings.findChildViewById(rootView, id);
      if (etStartLat == null) {
        break missingId;
      }

      id = R.id.et_start_lng;
      TextView etStartLng = ViewBindings.findChildViewById(rootView, id);
      if (etStartLng == null) {
        break missingId;
      }

      id = R.id.et_start_name;
      EditText etStartName = ViewBindings.findChildViewById(rootView, id);
      if (etStartName == null) {
        break missingId;
      }

      // The cast requires the bound root to be a FrameLayout; otherwise ClassCastException is
      // thrown after every lookup has passed.
      return new ActivityRouteSettingBinding((FrameLayout) rootView, btnClose, btnReset, btnSave,
          btnSearchEnd, btnSearchStart, etEndLat, etEndLng, etEndName, etStartLat, etStartLng,
          etStartName);
    }
    // The reported name has the package:type/entry form, for example
    // "com.obbefen.amapnavi:id/et_start_name".
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if only et_end_lat is missing, the five lookups before it succeed and the throw
    // names et_end_lat.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
