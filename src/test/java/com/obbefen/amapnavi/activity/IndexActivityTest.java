/*
 * Launches the main screen through the package's launcher intent and checks each tile, the
 * settings dialog, the camera hand-hold shortcut, the side-light file lists, the turn signal and
 * file upload. Network assertions inspect the ConnectivityManager shadow for registered callbacks
 * and the process binding. Device tests run a FakeHudDevice and write its port into the saved
 * settings before launch. The DualNetworkManager singleton is cleared around every test, and
 * PickedFile answers the picked document's name and size on the upload path.
 */
package com.obbefen.amapnavi.activity;

import static com.obbefen.amapnavi.Await.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.amapnavi.FakeHudDevice;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.activity.custom.AllCustomNextRoadInfoActivity;
import com.obbefen.amapnavi.bluetooth.BluetoothDeviceListActivity;
import com.obbefen.amapnavi.gesture.HandFrames;
import com.obbefen.amapnavi.network.DualNetworkManager;
import com.obbefen.amapnavi.service.ScreenCaptureService;
import com.obbefen.amapnavi.util.ScreenSyncManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The main screen as the launcher starts it: tiles, settings, hand-hold shortcut, side lights. */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that System.currentTimeMillis() in the hand detector follows the test clock.
@Config(instrumentedPackages = "com.obbefen.amapnavi.gesture")
public class IndexActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads back, from the same Application, what the screens save during a test.
     */
    private final ScreenSyncManager settings = new ScreenSyncManager(app);

    /**
     * Runs both before and after each test, so a manager created during one test never reaches the
     * next.
     */
    @Before
    @After
    public void resetNetworkManager() throws Exception {
        // The shared manager keeps the first Application it saw; each test has its own.
        Field instance = DualNetworkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The receiver is null because the field is static.
        instance.set(null, null);
    }

    private ActivityController<IndexActivity> launch() {
        // Going through the launcher intent also checks that the manifest's launcher entry is
        // IndexActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IndexActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are live.
        return Robolectric.buildActivity(IndexActivity.class, intent).setup();
    }

    /**
     * Idling lets a dialog shown from a posted task appear. The most recently shown dialog is
     * returned, which can be an older one if this click showed none.
     */
    private static Dialog click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each call consumes one started intent; if a tile starts nothing, getNextStartedActivity
     * returns null and the assertion throws.
     */
    private static void assertStarts(Activity activity, int tile, Class<?> target) {
        activity.findViewById(tile).performClick();
        assertEquals(target.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tilesOpenTheirScreensAndDialogsAndDualNetworkIsRequestedAndKeptWhileCapturing() {
        ActivityController<IndexActivity> controller = launch();
        IndexActivity activity = controller.get();
        assertStarts(activity, R.id.btn_hud, HudDisplayActivity.class);
        assertStarts(activity, R.id.btn_map, AllCustomNextRoadInfoActivity.class);
        assertStarts(activity, R.id.btn_gesture_control, GestureControlActivity.class);
        assertStarts(activity, R.id.btn_bluetooth_config, BluetoothDeviceListActivity.class);
        assertStarts(activity, R.id.btn_qr_scan, QrScanActivity.class);
        // Each pair is a tile that opens a dialog and the button inside that dialog that closes
        // it.
        int[][] dialogs = {{R.id.btn_about, R.id.btn_confirm}, {R.id.btn_wifi_config, R.id.btn_close}};
        for (int[] tileAndClose : dialogs) {
            Dialog dialog = click(activity, tileAndClose[0]);
            assertTrue(dialog.isShowing());
            dialog.findViewById(tileAndClose[1]).performClick();
            assertFalse(dialog.isShowing());
        }

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Two network requests are registered at launch.
        assertEquals(2, shadowOf(cm).getNetworkCallbacks().size());
        Network cellular = ShadowNetwork.newInstance(7);
        // Every callback gets the same network, so whichever request binds the process binds it to
        // this one.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cellular);  // the cellular request binds the process to it
        }
        assertEquals(cellular, cm.getBoundNetworkForProcess());
        // Destroying the screen must unregister both callbacks and clear the binding.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
        assertNull(cm.getBoundNetworkForProcess());

        // while the capture service streams, closing the main screen keeps the WiFi binding
        ServiceController<ScreenCaptureService> capture =
                Robolectric.buildService(ScreenCaptureService.class).create();
        launch().pause().stop().destroy();
        // Both callbacks survive the second screen's destroy while the service exists.
        assertEquals(2, shadowOf(cm).getNetworkCallbacks().size());
        // Destroyed last so the service does not outlive the test.
        capture.destroy();
    }

    @Test
    public void screenSyncSettingsAreSavedAndBadValuesRefused() {
        IndexActivity activity = launch().get();
        Dialog wifi = click(activity, R.id.btn_wifi_config);
        wifi.findViewById(R.id.btn_screen_sync_settings).performClick();
        // The settings button inside the WiFi dialog opens the screen-sync dialog, now the latest
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText host = dialog.findViewById(R.id.et_server_host);
        EditText port = dialog.findViewById(R.id.et_server_port);
        EditText fps = dialog.findViewById(R.id.et_fps);
        // The fields start from stored values: the saved host and a frame rate of 15.
        assertEquals(settings.getServerHost(), host.getText().toString());
        assertEquals("15", fps.getText().toString());

        // Each row holds host, port, fps and the expected toast prefix: an empty host, port 70000
        // above 65535, and fps 0.
        String[][] refused = {{"", "2345", "15", "服务器地址不能为空"}, {"127.0.0.1", "70000", "15", "端口无效"},
                {"127.0.0.1", "2400", "0", "帧率无效"}};
        for (String[] values : refused) {
            host.setText(values[0]);
            port.setText(values[1]);
            fps.setText(values[2]);
            dialog.findViewById(R.id.btn_save).performClick();
            // A refused save shows a toast and leaves the dialog open.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(values[3]));
            assertTrue(dialog.isShowing());
        }
        // Nothing refused was stored, so the frame rate is still 15.
        assertEquals(15, settings.getFps());

        fps.setText("30");
        dialog.findViewById(R.id.rb_frame_on).performClick();
        dialog.findViewById(R.id.rb_hud_semi_transparent).performClick();
        dialog.findViewById(R.id.rb_gesture_osc_on).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("127.0.0.1", settings.getServerHost());
        assertEquals(2400, settings.getServerPort());
        assertEquals(30, settings.getFps());
        // The side-light port stays at its default because this test never set it.
        assertEquals(ScreenSyncManager.DEFAULT_SIDE_LIGHT_PORT, settings.getSideLightPort());
        assertTrue(settings.getShowFrame());
        // Choosing the semi-transparent HUD option leaves getHudFullBlack false.
        assertFalse(settings.getHudFullBlack());
        assertTrue(settings.getGestureOscEnabled());
    }

    @Test
    public void handHeldThreeSecondsOpensGestureControl() {
        // Camera permission is granted before launch, for the hand shortcut.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        IndexActivity activity = launch().get();
        View icon = activity.findViewById(R.id.iv_hand_icon);
        TextView timer = activity.findViewById(R.id.tv_hand_timer);
        Bitmap hand = HandFrames.hand(0.5f, true, "Left");
        ShadowChoreographer.setPaused(true);  // screen frames must not move the clock: exact hold times

        // The first frame with a hand starts the hold at the current clock time and shows the icon
        // and timer.
        activity.handleCameraFrame(hand);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.VISIBLE, timer.getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        // Idling alone updates the timer with no new frame; 1.1 s shows as whole seconds, 1秒.
        ShadowLooper.idleMainLooper();
        assertEquals("1秒", timer.getText().toString());
        // 1100 + 1899 = 2999 ms of hold, one short of three seconds, so no activity may start yet.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1899));
        activity.handleCameraFrame(hand);
        ShadowLooper.idleMainLooper();
        assertEquals("not held at 2999 ms", null, shadowOf(activity).getNextStartedActivity());

        // The extra millisecond makes exactly 3000 ms, which starts GestureControlActivity.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        activity.handleCameraFrame(hand);
        ShadowLooper.idleMainLooper();
        assertEquals(GestureControlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A frame without a hand hides both icon and timer.
        activity.handleCameraFrame(HandFrames.empty());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.GONE, timer.getVisibility());
    }

    @Test
    public void leftLightListPlaysDeletesAndShowsErrors() throws Exception {
        try (FakeHudDevice device = new FakeHudDevice(0, "a.mp4", "b.mp4")) {
            // The device serves two files, and its port becomes the side-light port.
            settings.saveServerConfig("127.0.0.1", 2345, device.port(), 15);
            IndexActivity activity = launch().get();
            Dialog dialog = click(activity, R.id.btn_left_light);
            ListView list = dialog.findViewById(R.id.lv_files);
            // The list turns visible once the device has answered with its files.
            await(() -> list.getVisibility() == View.VISIBLE);
            assertEquals("左侧灯文件", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText());
            assertEquals(2, list.getCount());

            // Clicking row 0 sends the left-light play command and toasts the file name.
            list.performItemClick(null, 0, 0);
            await(() -> device.commands.contains("P_LEFT__#a.mp4"));
            await(() -> "播放: a.mp4".equals(ShadowToast.getTextOfLatestToast()));

            // The listener is called directly for row 1. Confirming the alert sends DELETE for
            // b.mp4, and the list reloads with a.mp4 alone.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> device.commands.contains("DELETE__#b.mp4"));
            await(() -> list.getCount() == 1 && list.getVisibility() == View.VISIBLE);
            assertEquals("a.mp4", list.getItemAtPosition(0));

            // Set before the right-light dialog opens, so its listing request gets the error and
            // the empty view shows the message.
            device.error = "存储不可用";
            Dialog right = click(activity, R.id.btn_right_light);
            TextView empty = right.findViewById(R.id.tv_empty);
            await(() -> empty.getVisibility() == View.VISIBLE);
            assertTrue(empty.getText().toString().contains("存储不可用"));
        }
    }

    @Test
    public void turnSignalAndUploadReachTheDevice() throws Exception {
        // A device without files is enough for commands and uploads.
        try (FakeHudDevice device = new FakeHudDevice(0)) {
            settings.saveServerConfig("127.0.0.1", 2345, device.port(), 15);
            IndexActivity activity = launch().get();
            activity.findViewById(R.id.btn_right_turn).performClick();
            await(() -> device.commands.contains("RIGHTNOW#"));
            await(() -> "右转信号已发送".equals(ShadowToast.getTextOfLatestToast()));

            // Byte i holds i*7 truncated to 8 bits, so the content varies and any dropped,
            // repeated or reordered chunk changes the array compared below.
            byte[] bytes = new byte[20000];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (i * 7);
            }
            // Set before the provider is created, because query reads this static size.
            PickedFile.size = bytes.length;
            Uri uri = Uri.parse("content://test.files/1");
            Robolectric.setupContentProvider(PickedFile.class, "test.files");
            // The provider answers metadata queries, while the registered stream supplies the file
            // bytes for the same URI.
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));

            click(activity, R.id.btn_wifi_config).findViewById(R.id.btn_upload_file).performClick();
            // The upload button starts an activity for result whose EXTRA_INTENT carries a
            // GET_CONTENT intent.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT,
                    pick.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
            // Returning the URI opens the name dialog, prefilled with the display name light.bin
            // from PickedFile.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(uri));
            Dialog nameDialog = ShadowDialog.getLatestDialog();
            EditText name = nameDialog.findViewById(R.id.et_file_name);
            assertEquals("light.bin", name.getText().toString());
            // A blank name is refused with a toast, and the dialog stays open.
            name.setText(" ");
            nameDialog.findViewById(R.id.btn_confirm).performClick();
            assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
            assertTrue(nameDialog.isShowing());

            name.setText("左灯.bin");
            nameDialog.findViewById(R.id.btn_confirm).performClick();
            // Captured right after confirming. This progress dialog must reach 100% and close once
            // the upload succeeds.
            Dialog progress = ShadowDialog.getLatestDialog();
            await(() -> "上传成功: 左灯.bin".equals(ShadowToast.getTextOfLatestToast()));
            // The device must hold exactly the 20000 bytes under the chosen name.
            assertArrayEquals(bytes, device.uploads.get("左灯.bin"));
            assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_percent)).getText());
            assertFalse(progress.isShowing());
        }
    }

    /** A picked file's name and size, as a document provider answers them. */
    public static class PickedFile extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, and the test sets the
         * value before setupContentProvider.
         */
        static long size;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"light.bin", size});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
