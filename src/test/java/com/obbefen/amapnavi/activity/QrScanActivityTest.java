package com.obbefen.amapnavi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.bluetooth.BluetoothDeviceListActivity;
import com.obbefen.amapnavi.bluetooth.WifiConfigActivity;
import com.obbefen.amapnavi.util.ScreenSyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QrScanActivityTest {
    /**
     * Each 256-byte row holds 240 image bytes followed by 16 padding bytes.
     */
    private static final int SIZE = 240, STRIDE = 256;  // camera rows carry padding
    private static final String UUID = "0000AAA0-0000-1000-8000-00805F9B34FB";

    private Application app;
    private QrScanActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        new ScreenSyncManager(app).saveServerConfig("127.0.0.1", 4000, 4001, 20);
        activity = Robolectric.buildActivity(QrScanActivity.class).setup().get();
    }

    /** Hands the activity a camera Y plane holding a QR code of text. */
    private void scan(String text) throws Exception {
        // A 240x240 module matrix whose get(x, y) takes column first, then row.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // 256 * 240 = 61440 bytes, one luminance byte per pixel.
        byte[] y = new byte[STRIDE * SIZE];
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < STRIDE; c++) {
                // Dark modules become 10 and light ones 230, and padding columns from 240 on are
                // light.
                y[r * STRIDE + c] = (byte) (c < SIZE && m.get(c, r) ? 10 : 230);
            }
        }
        // The stride is passed separately from the 240x240 frame size.
        activity.onFrame(y, STRIDE, SIZE, SIZE);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private String hint() {
        return ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString();
    }

    @Test
    public void settingsCodeShowsValuesAndApplyIsUsedBySettingsScreens() throws Exception {
        // A JSON code carrying all four fields.
        scan("{\"ssid\":\"HUD-AP\",\"password\":\"secret88\",\"ip\":\"10.0.0.9\",\"uuid\":\"" + UUID + "\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("HUD-AP", text(dialog, R.id.tv_wifi_ssid));
        assertEquals("secret88", text(dialog, R.id.tv_wifi_password));
        assertEquals("10.0.0.9", text(dialog, R.id.tv_ip_address));
        assertEquals(UUID, text(dialog, R.id.tv_uuid));

        // Applying closes the scanner. The code's ip replaces the server host, while the ports and
        // fps from setUp stay.
        dialog.findViewById(R.id.btn_apply).performClick();
        assertTrue(activity.isFinishing());
        ScreenSyncManager sync = new ScreenSyncManager(app);
        assertEquals("10.0.0.9", sync.getServerHost());
        assertEquals(4000, sync.getServerPort());
        assertEquals(4001, sync.getSideLightPort());
        assertEquals(20, sync.getFps());

        // A WiFi settings screen built afterwards shows the scanned SSID and password.
        WifiConfigActivity wifi = Robolectric.buildActivity(WifiConfigActivity.class).setup().get();
        assertEquals("HUD-AP", ((TextView) wifi.findViewById(R.id.wifi_ssid_input)).getText().toString());
        assertEquals("secret88", ((TextView) wifi.findViewById(R.id.wifi_password_input)).getText().toString());

        BluetoothDeviceListActivity bt = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        // The UUID config button passes the scanned UUID as the extra uuid_service.
        bt.findViewById(R.id.btn_uuid_config).performClick();
        assertEquals(UUID, shadowOf(bt).getNextStartedActivity().getStringExtra("uuid_service"));
    }

    @Test
    public void partialCodePausesScanningCancelResumesAndPlainTextOnlyChangesHint() throws Exception {
        String initialHint = hint();
        // A code with only an ip still opens the dialog, and the missing fields show "-".
        scan("{\"ip\":\"10.0.0.5\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("-", text(dialog, R.id.tv_wifi_ssid));
        assertEquals("-", text(dialog, R.id.tv_uuid));
        assertEquals("10.0.0.5", text(dialog, R.id.tv_ip_address));

        scan("hello");  // analysis is stopped while the dialog is open
        // An unchanged hint shows that the frame was ignored.
        assertEquals(initialHint, hint());

        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // After cancel, scanning resumes: plain text opens no dialog and only changes the hint,
        // without finishing the screen or changing the stored host.
        scan("hello");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(hint().contains("不是设备配置二维码"));
        assertFalse(activity.isFinishing());
        assertEquals("127.0.0.1", new ScreenSyncManager(app).getServerHost());
    }
}
