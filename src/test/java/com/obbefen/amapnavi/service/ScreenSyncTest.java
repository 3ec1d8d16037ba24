package com.obbefen.amapnavi.service;

import static com.obbefen.amapnavi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.activity.HudDisplayActivity;
import com.obbefen.amapnavi.network.TcpClient;
import com.obbefen.amapnavi.util.ScreenSyncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** HUD screen -> consent -> ScreenCaptureService -> TcpClient, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSyncTest {
    private Application app;
    private ServerSocket server;
    private HudDisplayActivity hud;
    private ServiceController<ScreenCaptureService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        new ScreenSyncManager(app).saveServerConfig("127.0.0.1", server.getLocalPort(), 2346, 12);
        hud = Robolectric.buildActivity(HudDisplayActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        server.close();
        AMapNavi.destroy();
    }

    /** The consent answer as the system gives it: a projection token in the result data. */
    private static Intent consentAnswer() {
        Binder binder = new Binder();
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (p, m, a) -> m.getName().equals("asBinder") ? binder
                        : m.getReturnType() == boolean.class ? Boolean.TRUE
                        : m.getReturnType() == int.class ? (Object) 0 : null);
        binder.attachInterface(token, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    private String text(int id) {
        return ((TextView) hud.findViewById(id)).getText().toString();
    }

    private int icon() {
        return shadowOf(((ImageView) hud.findViewById(R.id.iv_screen_sync_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Presses the button, answers consent with RESULT_OK and runs the service that was started. */
    private Intent startSync() {
        hud.findViewById(R.id.btn_screen_sync).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(hud).getNextStartedActivityForResult();
        MediaProjectionManager projections = app.getSystemService(MediaProjectionManager.class);
        assertEquals(projections.createScreenCaptureIntent().getComponent(), consent.intent.getComponent());
        shadowOf(hud).receiveResult(consent.intent, Activity.RESULT_OK, consentAnswer());
        Intent start = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(ScreenCaptureService.class, start).create().startCommand(0, 1);
        return start;
    }

    @Test
    public void consentStartsServiceWithSettingsAndRegionAndItConnects() throws Exception {
        Intent start = startSync();
        assertEquals(ScreenCaptureService.ACTION_START, start.getAction());
        assertEquals("127.0.0.1", start.getStringExtra("server_host"));
        assertEquals(server.getLocalPort(), start.getIntExtra("server_port", 0));
        assertEquals(12, start.getIntExtra("fps", 0));
        // 320x470 screen: below the 24 px status bar, left of the 48 px navigation bar, 370:110
        assertEquals(0, start.getIntExtra("video_x", -1));
        assertEquals(34, start.getIntExtra("video_y", 0));
        assertEquals(272, start.getIntExtra("video_width", 0));
        assertEquals(80, start.getIntExtra("video_height", 0));
        assertEquals(R.drawable.ic_pause, icon());

        try (Socket peer = server.accept()) {  // the service connected to the configured host
            await(() -> "已连接".equals(text(R.id.tv_connection_status)));
        }
    }

    @Test
    public void buttonPausesAndResumesTheService() throws Exception {
        startSync();
        server.accept().close();
        await(() -> "已连接".equals(text(R.id.tv_connection_status)));
        hud.findViewById(R.id.btn_screen_sync).performClick();
        assertTrue(service.get().isPausedState());
        assertEquals(R.drawable.ic_play, icon());
        await(() -> "未连接".equals(text(R.id.tv_connection_status)));

        hud.findViewById(R.id.btn_screen_sync).performClick();
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureService.ACTION_RESUME, resume.getAction());
        service.get().onStartCommand(resume, 0, 2);
        assertFalse(service.get().isPausedState());
        assertEquals(R.drawable.ic_pause, icon());
        server.accept().close();  // reconnected
    }

    @Test
    public void statsShowConnectionStateAndRate() {
        ScreenCaptureService.statsCallback.invoke(
                new ScreenCaptureService.Stats(1536f, 15f, TcpClient.ConnectionState.Connected.INSTANCE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已连接", text(R.id.tv_connection_status));
        assertEquals("1.5 MB/s", text(R.id.tv_transfer_rate));
        assertEquals("15.0 fps", text(R.id.tv_fps));

        ScreenCaptureService.statsCallback.invoke(
                new ScreenCaptureService.Stats(512f, 0f, TcpClient.ConnectionState.Disconnected.INSTANCE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未连接", text(R.id.tv_connection_status));
        assertEquals("512.0 KB/s", text(R.id.tv_transfer_rate));
    }
}
