/*
 * Scans QR codes with the back camera and stores a device configuration read from them as JSON.
 * CameraX binds a preview and an image analysis; analyzeImage copies each frame's Y plane and
 * passes it to onFrame. onFrame decodes it with ZXing's QRCodeReader and checks the text with
 * parseConfig. The first matching code clears the volatile scanning flag, so later analyzer frames
 * return early, and a result dialog opens on the UI thread. Cancel sets the flag again; Apply
 * stores the values that are present through applyConfig and finishes. Camera permission is
 * requested when missing, and the screen closes if it is refused.
 */
package com.obbefen.amapnavi.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obbefen.amapnavi.databinding.ActivityQrScanBinding;
import com.obbefen.amapnavi.databinding.DialogQrResultBinding;
import com.obbefen.amapnavi.util.ScreenSyncManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫描设备配置二维码
 *
 * 二维码内容为 JSON，可含 "ssid"、"password"、"ip"、"uuid" 任意几项；
 * 确认后写入投屏服务器地址、WiFi 配置和 BLE 服务 UUID。
 */
public class QrScanActivity extends AppCompatActivity {

    private static final String TAG = "QrScanActivity";
    /**
     * Compared in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 100;

    private ActivityQrScanBinding binding;
    private ExecutorService cameraExecutor;
    /**
     * Kept so the button listeners and onDestroy can dismiss it.
     */
    private AlertDialog resultDialog;

    // 识别到配置码后暂停分析，取消对话框后继续
    private volatile boolean scanning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityQrScanBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        cameraExecutor = Executors.newSingleThreadExecutor();

        // 请求相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // Started at once when permission is already granted; otherwise after the permission
            // result.
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                // 预览用例
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(binding.previewView.getSurfaceProvider());

                // 图像分析用例（二维码识别）
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
                // Frames are analysed one at a time on the single-thread executor.
                imageAnalysis.setAnalyzer(cameraExecutor, this::analyzeImage);

                // 后置摄像头
                cameraProvider.unbindAll();
                // Unbinding first stops a second start from conflicting with use cases that are
                // already bound.
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA,
                        preview, imageAnalysis);
            } catch (Exception e) {
                Log.e(TAG, "相机启动失败", e);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void analyzeImage(ImageProxy imageProxy) {
        try {
            // YUV_420_888 的 Y 平面即亮度，像素步长为 1
            ImageProxy.PlaneProxy yPlane = imageProxy.getPlanes()[0];
            ByteBuffer buffer = yPlane.getBuffer();
            // The plane buffer is only valid until the frame is closed, so its bytes are copied
            // out first.
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            onFrame(data, yPlane.getRowStride(), imageProxy.getWidth(), imageProxy.getHeight());
        } catch (Exception e) {
            Log.e(TAG, "图像分析失败", e);
        } finally {
            imageProxy.close();
        }
    }

    /**
     * 处理一帧亮度数据（分析线程调用）
     * @param luminance Y 平面数据
     * @param rowStride 每行字节数（可大于宽度）
     */
    public void onFrame(byte[] luminance, int rowStride, int width, int height) {
        // Drops frames while a result dialog is open; the analyzer keeps running.
        if (!scanning) return;

        String text;
        try {
            // The row stride is used as the data width and the crop is limited to the visible
            // width, so row padding is skipped. For example, with width 640 and stride 704, the
            // last 64 bytes of each row fall outside the crop. false means no horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    luminance, rowStride, height, 0, 0, width, height, false);
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;  // 本帧没有可识别的二维码
        }
        Log.d(TAG, "识别到二维码: " + text);

        JSONObject config = parseConfig(text);
        // A readable code that is not a config only updates the hint; scanning continues on the
        // next frame.
        if (config == null) {
            runOnUiThread(() -> binding.tvHint.setText("不是设备配置二维码，请扫描设备的配置码"));
            return;
        }
        // Cleared on the analyzer thread before posting, so frames that follow cannot open a
        // second dialog.
        scanning = false;
        runOnUiThread(() -> showResultDialog(config));
    }

    /**
     * 配置码为含 ssid/password/ip/uuid 任一项的 JSON 对象，否则返回 null
     */
    private static JSONObject parseConfig(String text) {
        // Text that is not a JSON object, such as a plain link or a JSON array, throws and gives
        // null. {"ssid":"x"} passes, while {"name":"x"} gives null.
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("ssid") || json.has("password") || json.has("ip") || json.has("uuid")) {
                return json;
            }
        } catch (JSONException e) {
            Log.d(TAG, "二维码内容不是JSON: " + e.getMessage());
        }
        return null;
    }

    private static String value(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so both become null and
        // applyConfig skips them. Other values become strings, so the number 5 becomes "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    private static String display(String value) {
        // Absent values show as "-".
        return value != null ? value : "-";
    }

    private void showResultDialog(JSONObject config) {
        String ssid = value(config, "ssid");
        String password = value(config, "password");
        String ip = value(config, "ip");
        String uuid = value(config, "uuid");

        DialogQrResultBinding dialogBinding = DialogQrResultBinding.inflate(getLayoutInflater());
        dialogBinding.tvWifiSsid.setText(display(ssid));
        dialogBinding.tvWifiPassword.setText(display(password));
        dialogBinding.tvIpAddress.setText(display(ip));
        dialogBinding.tvUuid.setText(display(uuid));

        // Not cancelable, so only Apply or Cancel closes it; a back-press dismissal would
        // otherwise leave scanning off.
        resultDialog = new AlertDialog.Builder(this)
                .setView(dialogBinding.getRoot())
                .setCancelable(false)
                .create();

        dialogBinding.btnApply.setOnClickListener(v -> {
            resultDialog.dismiss();
            // applyConfig finishes the activity, so scanning is not turned back on here.
            applyConfig(ssid, password, ip, uuid);
        });
        dialogBinding.btnCancel.setOnClickListener(v -> {
            resultDialog.dismiss();
            scanning = true;  // 继续扫描
        });

        resultDialog.show();
        if (resultDialog.getWindow() != null) {
            // The window exists only after show(); a transparent background lets the inflated
            // layout draw its own.
            resultDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * 只保存二维码中存在的项
     */
    private void applyConfig(String ssid, String password, String ip, String uuid) {
        if (ip != null) {
            // 端口、侧灯端口和帧率保持不变
            ScreenSyncManager screenSyncManager = new ScreenSyncManager(this);
            // Only the host changes; the other values are read back and saved as they are.
            screenSyncManager.saveServerConfig(ip, screenSyncManager.getServerPort(),
                    screenSyncManager.getSideLightPort(), screenSyncManager.getFps());
        }

        // WifiConfigActivity 读取的配置
        SharedPreferences.Editor wifiEditor = getSharedPreferences("wifi_config", MODE_PRIVATE).edit();
        // Each WiFi key is written only when the code contained it, so existing values stay for
        // missing items.
        if (ssid != null) wifiEditor.putString("wifi_ssid", ssid);
        if (password != null) wifiEditor.putString("wifi_password", password);
        wifiEditor.apply();

        // BluetoothDeviceListActivity 读取的 BLE 服务 UUID
        if (uuid != null) {
            // Stored under the key "Lastuuid0".
            getSharedPreferences("bluetooth_config", MODE_PRIVATE).edit()
                    .putString("Lastuuid0", uuid)
                    .apply();
        }

        Toast.makeText(this, "配置已应用", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other outcome, including an empty result array from an interrupted request, shows a
        // toast and closes the screen.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            Toast.makeText(this, "需要相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so its window does not outlive the activity.
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
    }
}
