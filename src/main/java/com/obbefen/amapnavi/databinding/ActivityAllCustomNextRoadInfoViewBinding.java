/*
 * Binds the views of the activity_all_custom_next_road_info_view layout to typed final fields, so
 * callers reach them without repeated id lookups. Both inflate overloads build the view tree and
 * pass its top view to bind. bind looks up thirty-one child ids in a fixed order and calls the
 * private constructor only when every one is found. A missing id ends in a NullPointerException
 * that names that id, so any binding that exists has every field non-null. An instance holds
 * nothing but these references, and getRoot hands back the top of the tree.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.maps.TextureMapView;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.activity.custom.view.NextTurnTipView;
import com.obbefen.amapnavi.view.CaptureFrameView;

/**
 * ActivityAllCustomNextRoadInfoViewBinding 类用于绑定 R.layout.activity_all_custom_next_road_info_view 布局。
 */
public final class ActivityAllCustomNextRoadInfoViewBinding implements ViewBinding {
    /**
     * This is the very view given to bind, not the result of a lookup, and it is exposed only
     * through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView; // RelativeLayout 作为整个布局的根视图

    /**
     * Like every public field below, this is assigned once in the constructor. Because bind
     * rejects nulls, it is never null on a built binding; it holds the view found under
     * R.id.bottom_buttons.
     */
    @NonNull
    public final LinearLayout bottomButtons; // LinearLayout，底部按钮的布局

    @NonNull
    public final FrameLayout btnRouteSetting; // 框架布局，路线设置按钮

    @NonNull
    public final FrameLayout btnScreenSync; // 框架布局，屏幕同步按钮

    @NonNull
    public final CaptureFrameView captureFrameView; // 捕获帧视图，用于捕获图像帧

    @NonNull
    public final RelativeLayout hudOverlay; // RelativeLayout，用于平视显示的覆盖布局

    /**
     * This field and iconTurnLarge share the NextTurnTipView type but come from separate ids,
     * icon_next_turn_tip and icon_turn_large, so the two ids must stay distinct in the layout.
     */
    @NonNull
    public final NextTurnTipView iconNextTurnTip; // 下一转向提示视图，提示下一步的转向信息

    @NonNull
    public final NextTurnTipView iconTurnLarge; // 大型转向提示视图，显示大型的转向图标

    @NonNull
    public final LinearLayout infoPanel; // LinearLayout，信息面板，用于显示导航信息

    @NonNull
    public final ImageView ivRouteIcon; // ImageView，用于显示路线图标

    @NonNull
    public final ImageView ivScreenSyncIcon; // ImageView，用于显示屏幕同步图标

    @NonNull
    public final LinearLayout leftInfoArea; // LinearLayout，用于显示左侧信息区域

    @NonNull
    public final LinearLayout naviSdkAutonaviPortLeftwidget; // LinearLayout，用于提供导航SDK中的左小部件

    /**
     * The binding only stores this map view reference and calls none of its methods.
     */
    @NonNull
    public final TextureMapView naviView; // TextureMapView，用于展示地图导航视图

    @NonNull
    public final LinearLayout remainInfoArea; // LinearLayout，用于显示剩余行程信息的区域

    @NonNull
    public final LinearLayout routeInfo; // LinearLayout，路线信息区域

    @NonNull
    public final LinearLayout statusBar; // LinearLayout，状态栏区域

    @NonNull
    public final LinearLayout statusInfo; // LinearLayout，状态信息区域

    @NonNull
    public final TextView textCurrentRoad; // TextView，用于显示当前道路信息

    @NonNull
    public final TextView textEndPoint; // TextView，用于显示终点信息

    @NonNull
    public final TextView textFuelPercent; // TextView，用于显示燃料百分比信息

    @NonNull
    public final TextView textFuelRange; // TextView，用于显示剩余燃料可以行驶的里程

    @NonNull
    public final TextView textNextRoadDistance; // TextView，用于显示下一道路与当前位置的距离

    @NonNull
    public final TextView textNextRoadName; // TextView，用于显示下一道路的名称

    @NonNull
    public final TextView textRemainDistance; // TextView，用于显示剩余行程的距离

    @NonNull
    public final TextView textRemainTime; // TextView，用于显示剩余行程的时间

    @NonNull
    public final TextView textStartPoint; // TextView，用于显示起点信息

    @NonNull
    public final TextView textTurnDistance; // TextView，用于显示转向点的距离

    @NonNull
    public final LinearLayout turnInfoArea; // LinearLayout，转向信息区域

    @NonNull
    public final TextView tvConnectionStatus; // TextView，用于显示连接状态

    @NonNull
    public final TextView tvFps; // TextView，用于显示帧率信息

    @NonNull
    public final TextView tvTransferRate; // TextView，用于显示数据传输速率

    /**
     * 私有构造函数，接受所有需要绑定的视图作为参数。
     */
    private ActivityAllCustomNextRoadInfoViewBinding(
            @NonNull RelativeLayout rootView,
            @NonNull LinearLayout bottomButtons,
            @NonNull FrameLayout btnRouteSetting,
            @NonNull FrameLayout btnScreenSync,
            @NonNull CaptureFrameView captureFrameView,
            @NonNull RelativeLayout hudOverlay,
            @NonNull NextTurnTipView iconNextTurnTip,
            @NonNull NextTurnTipView iconTurnLarge,
            @NonNull LinearLayout infoPanel,
            @NonNull ImageView ivRouteIcon,
            @NonNull ImageView ivScreenSyncIcon,
            @NonNull LinearLayout leftInfoArea,
            @NonNull LinearLayout naviSdkAutonaviPortLeftwidget,
            @NonNull TextureMapView naviView,
            @NonNull LinearLayout remainInfoArea,
            @NonNull LinearLayout routeInfo,
            @NonNull LinearLayout statusBar,
            @NonNull LinearLayout statusInfo,
            @NonNull TextView textCurrentRoad,
            @NonNull TextView textEndPoint,
            @NonNull TextView textFuelPercent,
            @NonNull TextView textFuelRange,
            @NonNull TextView textNextRoadDistance,
            @NonNull TextView textNextRoadName,
            @NonNull TextView textRemainDistance,
            @NonNull TextView textRemainTime,
            @NonNull TextView textStartPoint,
            @NonNull TextView textTurnDistance,
            @NonNull LinearLayout turnInfoArea,
            @NonNull TextView tvConnectionStatus,
            @NonNull TextView tvFps,
            @NonNull TextView tvTransferRate) {
        // The constructor is private, so bind is the only path that fills these fields, and it
        // does so only after every lookup has passed its null check.
        this.rootView = rootView;
        this.bottomButtons = bottomButtons;
        this.btnRouteSetting = btnRouteSetting;
        this.btnScreenSync = btnScreenSync;
        this.captureFrameView = captureFrameView;
        this.hudOverlay = hudOverlay;
        this.iconNextTurnTip = iconNextTurnTip;
        this.iconTurnLarge = iconTurnLarge;
        this.infoPanel = infoPanel;
        this.ivRouteIcon = ivRouteIcon;
        this.ivScreenSyncIcon = ivScreenSyncIcon;
        this.leftInfoArea = leftInfoArea;
        this.naviSdkAutonaviPortLeftwidget = naviSdkAutonaviPortLeftwidget;
        this.naviView = naviView;
        this.remainInfoArea = remainInfoArea;
        this.routeInfo = routeInfo;
        this.statusBar = statusBar;
        this.statusInfo = statusInfo;
        this.textCurrentRoad = textCurrentRoad;
        this.textEndPoint = textEndPoint;
        this.textFuelPercent = textFuelPercent;
        this.textFuelRange = textFuelRange;
        this.textNextRoadDistance = textNextRoadDistance;
        this.textNextRoadName = textNextRoadName;
        this.textRemainDistance = textRemainDistance;
        this.textRemainTime = textRemainTime;
        this.textStartPoint = textStartPoint;
        this.textTurnDistance = textTurnDistance;
        this.turnInfoArea = turnInfoArea;
        this.tvConnectionStatus = tvConnectionStatus;
        this.tvFps = tvFps;
        this.tvTransferRate = tvTransferRate;
    }

    /**
     * 重写 getRoot 方法，返回根 RelativeLayout。
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // The same root instance is returned on every call, for the life of the binding.
        return rootView;
    }

    /**
     * 使用给定的 LayoutInflater 通过 LayoutInflater 加载布局并创建此绑定的实例。
     */
    @NonNull
    public static ActivityAllCustomNextRoadInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent means the root's own layout_ attributes get no LayoutParams from a
        // parent, and nothing is attached.
        return inflate(inflater, null, false);
    }

    /**
     * 使用给定的 LayoutInflater 通过 LayoutInflater 加载布局并创建此绑定的实例。
     */
    @NonNull
    public static ActivityAllCustomNextRoadInfoViewBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater returns the inflated root itself
        // rather than parent. A non-null parent still supplies LayoutParams for that root.
        View root = inflater.inflate(R.layout.activity_all_custom_next_road_info_view, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so if bind throws, the inflated root is already a child of
        // parent.
        return bind(root);
    }

    /**
     * 将给定的 View 绑定到此绑定实例。
     */
    @NonNull
    public static ActivityAllCustomNextRoadInfoViewBinding bind(@NonNull View rootView) {
        // id holds the id of the lookup in progress. It is declared outside the labelled block so
        // the code after the block can read the id that failed.
        int id;

        // 任一必需视图缺失时跳出此块，随后抛出异常
        missingId: {
            // Lookups run in this fixed order, and the first missing id decides the message. For
            // example, if both btn_route_setting and tv_fps are absent, only btn_route_setting is
            // reported.
            id = R.id.bottom_buttons;
            LinearLayout bottomButtons = ViewBindings.findChildViewById(rootView, id);
            if (bottomButtons == null) break missingId;

            id = R.id.btn_route_setting;
            FrameLayout btnRouteSetting = ViewBindings.findChildViewById(rootView, id);
            if (btnRouteSetting == null) break missingId;

            id = R.id.btn_screen_sync;
            FrameLayout btnScreenSync = ViewBindings.findChildViewById(rootView, id);
            if (btnScreenSync == null) break missingId;

            id = R.id.capture_frame_view;
            // findChildViewById is generic, so the view found is cast to the declared type on
            // assignment. A view of a different class under capture_frame_view would throw
            // ClassCastException here, not return null.
            CaptureFrameView captureFrameView = ViewBindings.findChildViewById(rootView, id);
            if (captureFrameView == null) break missingId;

            id = R.id.hud_overlay;
            RelativeLayout hudOverlay = ViewBindings.findChildViewById(rootView, id);
            if (hudOverlay == null) break missingId;

            id = R.id.icon_next_turn_tip;
            NextTurnTipView iconNextTurnTip = ViewBindings.findChildViewById(rootView, id);
            if (iconNextTurnTip == null) break missingId;

            id = R.id.icon_turn_large;
            NextTurnTipView iconTurnLarge = ViewBindings.findChildViewById(rootView, id);
            if (iconTurnLarge == null) break missingId;

            id = R.id.info_panel;
            LinearLayout infoPanel = ViewBindings.findChildViewById(rootView, id);
            if (infoPanel == null) break missingId;

            id = R.id.iv_route_icon;
            ImageView ivRouteIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivRouteIcon == null) break missingId;

            id = R.id.iv_screen_sync_icon;
            ImageView ivScreenSyncIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivScreenSyncIcon == null) break missingId;

            id = R.id.left_info_area;
            LinearLayout leftInfoArea = ViewBindings.findChildViewById(rootView, id);
            if (leftInfoArea == null) break missingId;

            id = R.id.navi_sdk_autonavi_port_leftwidget;
            LinearLayout naviSdkAutonaviPortLeftwidget = ViewBindings.findChildViewById(rootView, id);
            if (naviSdkAutonaviPortLeftwidget == null) break missingId;

            id = R.id.navi_view;
            // The same null check guards the map view. A layout without navi_view fails the whole
            // bind instead of leaving naviView unset.
            TextureMapView naviView = ViewBindings.findChildViewById(rootView, id);
            if (naviView == null) break missingId;

            id = R.id.remain_info_area;
            LinearLayout remainInfoArea = ViewBindings.findChildViewById(rootView, id);
            if (remainInfoArea == null) break missingId;

            id = R.id.route_info;
            LinearLayout routeInfo = ViewBindings.findChildViewById(rootView, id);
            if (routeInfo == null) break missingId;

            id = R.id.status_bar;
            LinearLayout statusBar = ViewBindings.findChildViewById(rootView, id);
            if (statusBar == null) break missingId;

            id = R.id.status_info;
            LinearLayout statusInfo = ViewBindings.findChildViewById(rootView, id);
            if (statusInfo == null) break missingId;

            id = R.id.text_current_road;
            // The TextView lookups from here on follow the same pattern, each one overwriting id
            // before the search so a failure reports the right name.
            TextView textCurrentRoad = ViewBindings.findChildViewById(rootView, id);
            if (textCurrentRoad == null) break missingId;

            id = R.id.text_end_point;
            TextView textEndPoint = ViewBindings.findChildViewById(rootView, id);
            if (textEndPoint == null) break missingId;

            id = R.id.text_fuel_percent;
            TextView textFuelPercent = ViewBindings.findChildViewById(rootView, id);
            if (textFuelPercent == null) break missingId;

            id = R.id.text_fuel_range;
            TextView textFuelRange = ViewBindings.findChildViewById(rootView, id);
            if (textFuelRange == null) break missingId;

            id = R.id.text_next_road_distance;
            TextView textNextRoadDistance = ViewBindings.findChildViewById(rootView, id);
            if (textNextRoadDistance == null) break missingId;

            id = R.id.text_next_road_name;
            TextView textNextRoadName = ViewBindings.findChildViewById(rootView, id);
            if (textNextRoadName == null) break missingId;

            id = R.id.text_remain_distance;
            TextView textRemainDistance = ViewBindings.findChildViewById(rootView, id);
            if (textRemainDistance == null) break missingId;

            id = R.id.text_remain_time;
            TextView textRemainTime = ViewBindings.findChildViewById(rootView, id);
            if (textRemainTime == null) break missingId;

            id = R.id.text_start_point;
            TextView textStartPoint = ViewBindings.findChildViewById(rootView, id);
            if (textStartPoint == null) break missingId;

            id = R.id.text_turn_distance;
            TextView textTurnDistance = ViewBindings.findChildViewById(rootView, id);
            if (textTurnDistance == null) break missingId;

            id = R.id.turn_info_area;
            LinearLayout turnInfoArea = ViewBindings.findChildViewById(rootView, id);
            if (turnInfoArea == null) break missingId;

            id = R.id.tv_connection_status;
            TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvConnectionStatus == null) break missingId;

            id = R.id.tv_fps;
            TextView tvFps = ViewBindings.findChildViewById(rootView, id);
            if (tvFps == null) break missingId;

            id = R.id.tv_transfer_rate;
            TextView tvTransferRate = ViewBindings.findChildViewById(rootView, id);
            // This is the last check, so reaching the return below means all thirty-one lookups
            // succeeded.
            if (tvTransferRate == null) break missingId;

            // The cast of rootView runs only after every lookup has passed, so a root that is not
            // a RelativeLayout throws ClassCastException at this point. Arguments are positional
            // and must match the constructor's parameter order.
            return new ActivityAllCustomNextRoadInfoViewBinding((RelativeLayout) rootView,
                    bottomButtons, btnRouteSetting, btnScreenSync, captureFrameView,
                    hudOverlay, iconNextTurnTip, iconTurnLarge, infoPanel,
                    ivRouteIcon, ivScreenSyncIcon, leftInfoArea, naviSdkAutonaviPortLeftwidget,
                    naviView, remainInfoArea, routeInfo, statusBar,
                    statusInfo, textCurrentRoad, textEndPoint, textFuelPercent,
                    textFuelRange, textNextRoadDistance, textNextRoadName, textRemainDistance,
                    textRemainTime, textStartPoint, textTurnDistance, turnInfoArea,
                    tvConnectionStatus, tvFps, tvTransferRate);
        }
        // This line is reached only through a break. getResourceName turns the int id into a
        // package:type/entry string, so a missing tv_fps gives a name ending in id/tv_fps.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means callers never receive a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
