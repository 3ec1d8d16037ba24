/*
 * Gives typed access to the fourteen views of the activity_hud layout, among them an AMapHudView
 * from the AMap navigation library and the app's CaptureFrameView. inflate builds the layout,
 * attaches it to a parent only on request and hands the root to bind. bind resolves every id
 * before calling the private constructor, so a returned instance never has a null field. A missing
 * id aborts with a NullPointerException naming it, and a view of the wrong class or a root that is
 * not a FrameLayout aborts with ClassCastException.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.navi.AMapHudView;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.view.CaptureFrameView;

/**
 * Fields are final and assigned once, so they keep pointing at the views found at bind time even
 * if the tree is later changed.
 */
public final class ActivityHudBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * btnRouteSetting and btnScreenSync are both held as FrameLayout, so the layout entries for
   * those ids must stay FrameLayout or a subclass for bind to succeed.
   */
  @NonNull
  public final FrameLayout btnRouteSetting;

  @NonNull
  public final FrameLayout btnScreenSync;

  @NonNull
  public final CaptureFrameView captureFrameView;

  /**
   * Declared with the library type, so the layout must place an AMapHudView or subclass under
   * hudview.
   */
  @NonNull
  public final AMapHudView hudview;

  @NonNull
  public final ImageView ivRouteIcon;

  @NonNull
  public final ImageView ivScreenSyncIcon;

  @NonNull
  public final LinearLayout routeInfoLayout;

  @NonNull
  public final TextView tvConnectionStatus;

  @NonNull
  public final TextView tvEndPoint;

  @NonNull
  public final TextView tvFps;

  @NonNull
  public final TextView tvRouteTitle;

  @NonNull
  public final TextView tvStartPoint;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTransferRate;

  private ActivityHudBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout btnRouteSetting,
      @NonNull FrameLayout btnScreenSync, @NonNull CaptureFrameView captureFrameView,
      @NonNull AMapHudView hudview, @NonNull ImageView ivRouteIcon,
      @NonNull ImageView ivScreenSyncIcon, @NonNull LinearLayout routeInfoLayout,
      @NonNull TextView tvConnectionStatus, @NonNull TextView tvEndPoint, @NonNull TextView tvFps,
      @NonNull TextView tvRouteTitle, @NonNull TextView tvStartPoint, @NonNull TextView tvStatus,
      @NonNull TextView tvTransferRate) {
    this.rootView = rootView;
    this.btnRouteSetting = btnRouteSetting;
    this.btnScreenSync = btnScreenSync;
    this.captureFrameView = captureFrameView;
    this.hudview = hudview;
    this.ivRouteIcon = ivRouteIcon;
    this.ivScreenSyncIcon = ivScreenSyncIcon;
    this.routeInfoLayout = routeInfoLayout;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvEndPoint = tvEndPoint;
    this.tvFps = tvFps;
    this.tvRouteTitle = tvRouteTitle;
    this.tvStartPoint = tvStartPoint;
    this.tvStatus = tvStatus;
    this.tvTransferRate = tvTransferRate;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHudBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container; the root then has no parent-derived layout params until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here regardless of the flag, because passing true would make inflate
    // return parent instead of the layout root that bind expects.
    View root = inflater.inflate(R.layout.activity_hud, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHudBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives all fourteen lookups one shared failure exit: a break skips the
    // constructor and falls through to the throw with id set to the failed lookup.
    missingId: {
      // Ids are tried in alphabetical order of their names, so with both tv_fps and tv_status
      // missing the exception names tv_fps, the earlier one.
      id = R.id.btn_route_setting;
      // The result type comes from the variable, so a view of another class under this id throws
      // ClassCastException here.
      FrameLayout btnRouteSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnRouteSetting == null) {
        break missingId;
      }

      id = R.id.btn_screen_sync;
      FrameLayout btnScreenSync = ViewBindings.findChildViewById(rootView, id);
      if (btnScreenSync == null) {
        break missingId;
      }

      id = R.id.capture_frame_view;
      CaptureFrameView captureFrameView = ViewBindings.findChildViewById(rootView, id);
      if (captureFrameView == null) {
        break missingId;
      }

      id = R.id.hudview;
      AMapHudView hudview = ViewBindings.findChildViewById(rootView, id);
      if (hudview == null) {
        break missingId;
      }

      id = R.id.iv_route_icon;
      ImageView ivRouteIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRouteIcon == null) {
        break missingId;
      }

      id = R.id.iv_screen_sync_icon;
      ImageView ivScreenSyncIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivScreenSyncIcon == null) {
        break missingId;
      }

      id = R.id.route_info_layout;
      LinearLayout routeInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (routeInfoLayout == null) {
        break missingId;
      }

      id = R.id.tv_connection_status;
      TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tv_end_point;
      TextView tvEndPoint = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPoint == null) {
        break missingId;
      }

      id = R.id.tv_fps;
      TextView tvFps = ViewBindings.findChildViewById(rootView, id);
      if (tvFps == null) {
        break missingId;
      }

      id = R.id.tv_route_title;
      TextView tvRouteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteTitle == null) {
        break missingId;
      }

      id = R.id.tv_start_point;
      TextView tvStartPoint = ViewBindings.findChildViewById(rootView, id);
      if (tvStartPoint == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_transfer_rate;
      TextView tvTransferRate = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferRate == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned a view; the FrameLayout cast then throws
      // ClassCastException if the bound root is any other type.
      return new ActivityHudBinding((FrameLayout) rootView, btnRouteSetting, btnScreenSync,
          captureFrameView, hudview, ivRouteIcon, ivScreenSyncIcon, routeInfoLayout,
          tvConnectionStatus, tvEndPoint, tvFps, tvRouteTitle, tvStartPoint, tvStatus,
          tvTransferRate);
    }
    // The numeric id is turned back into its resource name, so the message says which layout entry
    // is absent rather than showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
