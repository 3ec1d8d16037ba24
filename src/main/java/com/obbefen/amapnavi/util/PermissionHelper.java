/*
 * Wraps the Bluetooth runtime permission flow. hasBluetoothPermission checks the permission set
 * for the running Android version, requestBluetoothPermission asks for the same set under
 * REQUEST_BLUETOOTH, checkGrantResults reads the answer, and showPermissionDeniedDialog sends the
 * user to the app's settings page after a refusal.
 */
package com.obbefen.amapnavi.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限工具类：蓝牙权限的检查、申请和被拒绝后的提示
 */
public class PermissionHelper {

    // 蓝牙权限请求码，与 onRequestPermissionsResult 中检查的一致
    public static final int REQUEST_BLUETOOTH = 100;

    /**
     * Android 12 及以上需要 BLUETOOTH_SCAN 和 BLUETOOTH_CONNECT，之前的版本扫描需要定位权限
     */
    private static String[] getBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public static boolean hasBluetoothPermission(Context context) {
        // True only when every permission in the version's set is granted; on Android 11 that set
        // is just fine location.
        for (String permission : getBluetoothPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestBluetoothPermission(Activity activity) {
        // The result comes back to the activity's onRequestPermissionsResult with
        // REQUEST_BLUETOOTH as the request code.
        ActivityCompat.requestPermissions(activity, getBluetoothPermissions(), REQUEST_BLUETOOTH);
    }

    /**
     * 全部授权才返回 true；空结果（请求被中断）视为未授权
     */
    public static boolean checkGrantResults(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getPermissionDescription(int requestCode) {
        // Only the Bluetooth request code has a name; any other code gets an empty string.
        if (requestCode == REQUEST_BLUETOOTH) {
            return "蓝牙";
        }
        return "";
    }

    /**
     * 权限被拒绝后提示用户到系统设置中开启
     */
    public static void showPermissionDeniedDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI opens the settings screen on this app's own details page;
                    // Cancel only closes the dialog.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
