/*
 * Binds the views of the activity_bluetooth_main layout to typed final fields. inflate builds the
 * view tree and hands its top view to bind. bind looks up seventeen child ids in a fixed order and
 * calls the private constructor only if every one is found. Otherwise it throws a
 * NullPointerException naming the first missing id, so any built binding has every field non-null.
 */
package com.obbefen.amapnavi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obbefen.amapnavi.R;

/**
 * ActivityBluetoothMainBinding 类用于绑定 R.layout.activity_bluetooth_main 布局。
 */
public final class ActivityBluetoothMainBinding implements ViewBinding {
    /**
     * This holds the very view passed to bind, cast to LinearLayout, and it is exposed through
     * getRoot.
     */
    @NonNull
    private final LinearLayout rootView; // LinearLayout 作为整个布局的根视图

    /**
     * The capitalised name matches the layout id R.id.Text1 exactly.
     */
    @NonNull
    public final TextView Text1; // TextView，用于显示文本信息

    @NonNull
    public final ImageView btnConfig; // ImageView，用于显示配置按钮

    @NonNull
    public final ImageView connect; // ImageView，用于显示连接按钮

    /**
     * It is the only EditText in this binding; the other text fields are plain TextViews.
     */
    @NonNull
    public final EditText datain; // EditText，用于输入数据

    @NonNull
    public final TextView devicenam; // TextView，显示设备名称

    @NonNull
    public final TextView info; // TextView，显示信息

    /**
     * The field name differs from its id: bind fills it from R.id.layout, so searching the layout
     * XML for layout_2 will not find the view.
     */
    @NonNull
    public final LinearLayout layout_2; // LinearLayout，用于包含布局

    @NonNull
    public final ImageView mback; // ImageView，用于显示“返回”按钮

    @NonNull
    public final ImageView mclear; // ImageView，用于显示“清除”按钮

    @NonNull
    public final TextView rxcount; // TextView，用于显示接收到的数据计数

    @NonNull
    public final TextView rxspeed; // TextView，用于显示接收数据的速度

    @NonNull
    public final ScrollView sv; // ScrollView，提供滚动视图

    @NonNull
    public final TextView txcount; // TextView，用于显示发送数据的计数

    @NonNull
    public final ImageView txdata; // ImageView，用于显示发送数据的图标

    @NonNull
    public final TextView txspeed; // TextView，用于显示发送数据的速度

    @NonNull
    public final ImageView uploadfile; // ImageView，用于显示上传文件按钮

    @NonNull
    public final ImageView wificonfig; // ImageView，用于显示“Wi-Fi 配置”按钮

    /**
     * 私有构造函数，接受所有需要绑定的视图作为参数。
     */
    private ActivityBluetoothMainBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView Text1,
            @NonNull ImageView btnConfig,
            @NonNull ImageView connect,
            @NonNull EditText datain,
            @NonNull TextView devicenam,
            @NonNull TextView info,
            @NonNull LinearLayout layout_2,
            @NonNull ImageView mback,
            @NonNull ImageView mclear,
            @NonNull TextView rxcount,
            @NonNull TextView rxspeed,
            @NonNull ScrollView sv,
            @NonNull TextView txcount,
            @NonNull ImageView txdata,
            @NonNull TextView txspeed,
            @NonNull ImageView uploadfile,
            @NonNull ImageView wificonfig) {
        // Every field is final and set only here. The private constructor means bind is the only
        // caller, and it passes no nulls.
        this.rootView = rootView;
        this.Text1 = Text1;
        this.btnConfig = btnConfig;
        this.connect = connect;
        this.datain = datain;
        this.devicenam = devicenam;
        this.info = info;
        this.layout_2 = layout_2;
        this.mback = mback;
        this.mclear = mclear;
        this.rxcount = rxcount;
        this.rxspeed = rxspeed;
        this.sv = sv;
        this.txcount = txcount;
        this.txdata = txdata;
        this.txspeed = txspeed;
        this.uploadfile = uploadfile;
        this.wificonfig = wificonfig;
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
    public static ActivityBluetoothMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root's layout_ attributes get no parent
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    /**
     * 使用给定的 LayoutInflater 通过 LayoutInflater 加载布局并创建此绑定的实例。
     */
    @NonNull
    public static ActivityBluetoothMainBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflated root, not parent, is what gets returned. The
        // parent only supplies LayoutParams when present.
        View root = inflater.inflate(R.layout.activity_bluetooth_main, parent, false);
        // When this flag is true, parent must be non-null, since addView is called on it directly.
        // bind then runs with the root already attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将给定的 View 绑定到此绑定实例。
     */
    @NonNull
    public static ActivityBluetoothMainBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so the code after the block reports the one that
        // failed.
        int id;

        // 任一必需视图缺失时跳出此块，随后抛出异常
        missingId: {
            // Lookups follow this order, and only the first missing id is reported. If both Text1
            // and wificonfig are absent, the message names Text1.
            id = R.id.Text1;
            TextView Text1 = ViewBindings.findChildViewById(rootView, id);
            if (Text1 == null) break missingId;

            id = R.id.btn_config;
            ImageView btnConfig = ViewBindings.findChildViewById(rootView, id);
            if (btnConfig == null) break missingId;

            id = R.id.connect;
            ImageView connect = ViewBindings.findChildViewById(rootView, id);
            if (connect == null) break missingId;

            id = R.id.datain;
            // The found view is cast to EditText on assignment, so a different view class under
            // datain throws ClassCastException rather than breaking out.
            EditText datain = ViewBindings.findChildViewById(rootView, id);
            if (datain == null) break missingId;

            id = R.id.devicenam;
            TextView devicenam = ViewBindings.findChildViewById(rootView, id);
            if (devicenam == null) break missingId;

            id = R.id.info;
            TextView info = ViewBindings.findChildViewById(rootView, id);
            if (info == null) break missingId;

            // The local is named layout after its id, but it is passed into the layout_2 parameter
            // and field.
            id = R.id.layout;
            LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null) break missingId;

            id = R.id.mback;
            ImageView mback = ViewBindings.findChildViewById(rootView, id);
            if (mback == null) break missingId;

            id = R.id.mclear;
            ImageView mclear = ViewBindings.findChildViewById(rootView, id);
            if (mclear == null) break missingId;

            id = R.id.rxcount;
            TextView rxcount = ViewBindings.findChildViewById(rootView, id);
            if (rxcount == null) break missingId;

            id = R.id.rxspeed;
            TextView rxspeed = ViewBindings.findChildViewById(rootView, id);
            if (rxspeed == null) break missingId;

            id = R.id.sv;
            ScrollView sv = ViewBindings.findChildViewById(rootView, id);
            if (sv == null) break missingId;

            id = R.id.txcount;
            TextView txcount = ViewBindings.findChildViewById(rootView, id);
            if (txcount == null) break missingId;

            id = R.id.txdata;
            ImageView txdata = ViewBindings.findChildViewById(rootView, id);
            if (txdata == null) break missingId;

            id = R.id.txspeed;
            TextView txspeed = ViewBindings.findChildViewById(rootView, id);
            if (txspeed == null) break missingId;

            id = R.id.uploadfile;
            ImageView uploadfile = ViewBindings.findChildViewById(rootView, id);
            if (uploadfile == null) break missingId;

            id = R.id.wificonfig;
            ImageView wificonfig = ViewBindings.findChildViewById(rootView, id);
            if (wificonfig == null) break missingId;

            // Arguments are positional. Swapping two of the many ImageView arguments, such as
            // mback and mclear, would still compile but bind the wrong views. The LinearLayout
            // cast of rootView happens only after all seventeen lookups succeed.
            return new ActivityBluetoothMainBinding((LinearLayout) rootView, Text1, btnConfig,
                    connect, datain, devicenam, info, layout, mback, mclear, rxcount, rxspeed,
                    sv, txcount, txdata, txspeed, uploadfile, wificonfig);
        }
        // This line is reached only by a break. getResourceName gives a package:type/entry string,
        // so a missing sv yields a name ending in id/sv.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never hold a partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
