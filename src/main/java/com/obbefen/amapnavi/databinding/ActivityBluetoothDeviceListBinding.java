/*
 * Binds the views of the activity_bluetooth_device_list layout to typed final fields. The inflate
 * overloads build the tree and hand its top view to bind. bind finds six child ids in order and
 * builds the binding only if all are present; otherwise it throws a NullPointerException naming
 * the first missing id.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

/**
 * ActivityBluetoothDeviceListBinding 类用于绑定 R.layout.activity_bluetooth_device_list 布局。
 */
public final class ActivityBluetoothDeviceListBinding implements ViewBinding {
    /**
     * This is the view passed to bind itself, cast to LinearLayout, and it is reachable only
     * through getRoot.
     */
    @NonNull
    private final LinearLayout rootView; // LinearLayout 作为整个布局的根视图

    @NonNull
    public final ImageView btnBack; // ImageView，用于显示返回按钮

    @NonNull
    public final ImageView btnUuidConfig; // ImageView，用于显示UUID配置按钮

    /**
     * It is bound from the camel-case id lvBTDevices, unlike the snake_case ids of the other
     * fields.
     */
    @NonNull
    public final ListView lvBTDevices; // ListView，用于展示蓝牙设备列表

    @NonNull
    public final ProgressBar progressBar; // ProgressBar，用于显示进度条

    @NonNull
    public final ImageView refresh; // ImageView，用于显示刷新按钮

    @NonNull
    public final TextView tvEmptyHint; // TextView，用于显示空状态提示

    /**
     * 私有构造函数，接受所有需要绑定的视图作为参数。
     */
    private ActivityBluetoothDeviceListBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView btnBack,
            @NonNull ImageView btnUuidConfig,
            @NonNull ListView lvBTDevices,
            @NonNull ProgressBar progressBar,
            @NonNull ImageView refresh,
            @NonNull TextView tvEmptyHint) {
        // The constructor is private, so these final fields are set only from bind, after every
        // null check has passed.
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnUuidConfig = btnUuidConfig;
        this.lvBTDevices = lvBTDevices;
        this.progressBar = progressBar;
        this.refresh = refresh;
        this.tvEmptyHint = tvEmptyHint;
    }

    /**
     * 重写 getRoot 方法，返回根 LinearLayout。
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * 使用给定的 LayoutInflater 通过 LayoutInflater 加载布局并创建此绑定的实例。
     */
    @NonNull
    public static ActivityBluetoothDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, no LayoutParams come from a parent and the root stays detached.
        return inflate(inflater, null, false);
    }

    /**
     * 使用给定的 LayoutInflater 通过 LayoutInflater 加载布局并创建此绑定的实例。
     */
    @NonNull
    public static ActivityBluetoothDeviceListBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the inflated root is returned instead of parent. When
        // attachToParent is true, parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.activity_bluetooth_device_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将给定的 View 绑定到此绑定实例。
     */
    @NonNull
    public static ActivityBluetoothDeviceListBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so after a break it names the view that was not found.
        int id;

        // 任一必需视图缺失时跳出此块，随后抛出异常
        missingId: {
            // The order here decides which id is reported when several are missing. If btn_back
            // and tv_empty_hint are both absent, only btn_back appears in the message.
            id = R.id.btn_back;
            ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) break missingId;

            id = R.id.btn_uuid_config;
            ImageView btnUuidConfig = ViewBindings.findChildViewById(rootView, id);
            if (btnUuidConfig == null) break missingId;

            id = R.id.lvBTDevices;
            ListView lvBTDevices = ViewBindings.findChildViewById(rootView, id);
            if (lvBTDevices == null) break missingId;

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;

            id = R.id.refresh;
            ImageView refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) break missingId;

            id = R.id.tv_empty_hint;
            TextView tvEmptyHint = ViewBindings.findChildViewById(rootView, id);
            if (tvEmptyHint == null) break missingId;

            // The LinearLayout cast runs only once all six lookups succeed, and a root of another
            // class throws ClassCastException here.
            return new ActivityBluetoothDeviceListBinding((LinearLayout) rootView,
                    btnBack, btnUuidConfig, lvBTDevices, progressBar, refresh, tvEmptyHint);
        }
        // This line is reached only through a break. The int id is turned into its
        // package:type/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
