package com.obbefen.amapnavi.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.amapnavi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceListActivityTest {
    private static final String[] PERMS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    private BluetoothAdapter adapter;
    private Activity activity;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        activity = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
    }

    private void found(String address, String name, int type, int rssi) {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setType(type);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        ShadowLooper.idleMainLooper();
    }

    private String row(ListView lv, int i, int id) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void deniedPermissionShowsSettingsDialog() {
        activity.findViewById(R.id.refresh).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, req.requestCode);
        assertEquals(PERMS.length, req.requestedPermissions.length);
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(100, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要蓝牙权限", shadowOf(dialog).getTitle().toString());
        assertFalse(adapter.isDiscovering());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    @Test
    public void grantedScanListsNvDevicesFirstAndOpensTerminal() {
        activity.onRequestPermissionsResult(100, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        found("00:00:00:00:00:01", "Phone", BluetoothDevice.DEVICE_TYPE_CLASSIC, -70);
        found("00:00:00:00:00:02", "NV-DEVICE-B", BluetoothDevice.DEVICE_TYPE_LE, -90);
        found("00:00:00:00:00:03", "MBeacon7", BluetoothDevice.DEVICE_TYPE_LE, -30);
        found("00:00:00:00:00:04", "NV-DEVICE-A", BluetoothDevice.DEVICE_TYPE_DUAL, -40);
        found("00:00:00:00:00:05", "Watch", BluetoothDevice.DEVICE_TYPE_LE, -50);
        ListView lv = activity.findViewById(R.id.lvBTDevices);
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("NV-DEVICE-B", row(lv, 0, R.id.device_name));
        assertEquals("NV-DEVICE-A", row(lv, 1, R.id.device_name));
        assertEquals("Phone", row(lv, 2, R.id.device_name));
        // 20 秒后扫描停止并排序：NV-DEVICE 在前，同类按信号降序
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("NV-DEVICE-A", row(lv, 0, R.id.device_name));
        assertEquals("[SPP/BLE]", row(lv, 0, R.id.device_rssi));
        assertEquals("强", row(lv, 0, R.id.device_signal));
        assertEquals("弱", row(lv, 1, R.id.device_signal));
        assertEquals("Watch", row(lv, 2, R.id.device_name));
        assertEquals("中", row(lv, 3, R.id.device_signal));

        lv.performItemClick(null, 3, 3);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Phone", open.<BluetoothDevice>getParcelableExtra(BluetoothDeviceListActivity.EXTRAS_DEVICE).getName());
        assertEquals("[SPP]", open.getStringExtra(BluetoothDeviceListActivity.EXTRAS_TYPE));
        assertEquals("0000FFE0-0000-1000-8000-00805F9B34FB", open.getStringExtra(BluetoothDeviceListActivity.EXTRAS_UART));
        lv.performItemClick(null, 0, 0);  // dual-mode device: BLE
        assertEquals("[BLE]", shadowOf(activity).getNextStartedActivity().getStringExtra(BluetoothDeviceListActivity.EXTRAS_TYPE));
    }

    @Test
    public void bluetoothOffAsksToEnable() {
        shadowOf(adapter).setEnabled(false);
        activity.onRequestPermissionsResult(100, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void uuidSettingsRefuseBadInputAndAreSaved() {
        activity.findViewById(R.id.btn_uuid_config).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        Activity cfg = Robolectric.buildActivity(UuidConfigActivity.class, ask).setup().get();
        EditText service = cfg.findViewById(R.id.uuid_service);
        assertEquals("0000FFE0-0000-1000-8000-00805F9B34FB", service.getText().toString());
        service.setText("");
        cfg.findViewById(R.id.btn_uuid_save).performClick();
        assertEquals("UUID不能为空", ShadowToast.getTextOfLatestToast());
        service.setText("{0000FFE0-0000-1000-8000-00805F9B34FB}");
        cfg.findViewById(R.id.btn_uuid_save).performClick();
        assertEquals("UUID格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(cfg.isFinishing());
        service.setText(" 6E400001-B5A3-F393-E0A9-E50E24DCCA9E ");
        ((EditText) cfg.findViewById(R.id.uuid_tx)).setText("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
        cfg.findViewById(R.id.btn_uuid_save).performClick();
        assertTrue(cfg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cfg).getResultCode());

        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, shadowOf(cfg).getResultIntent());
        assertEquals("UUID配置已保存", ShadowToast.getTextOfLatestToast());
        Activity again = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        again.findViewById(R.id.btn_uuid_config).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals("6E400001-B5A3-F393-E0A9-E50E24DCCA9E", next.getStringExtra("uuid_service"));
        assertEquals("6E400002-B5A3-F393-E0A9-E50E24DCCA9E", next.getStringExtra("uuid_tx"));
    }
}
