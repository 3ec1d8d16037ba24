/*
 * Drives screen sync end to end under Robolectric. The HUD activity's sync button asks for
 * screen-capture consent, which a proxied projection token answers. The ScreenCaptureService that
 * the activity started is then run by hand against a loopback ServerSocket, whose port setUp saved
 * through ScreenSyncManager. Two shadows replace ImageReader's native side, turning each picture
 * drawn on the reader's surface into one padded RGBA image, so frame content, duplicate skipping
 * and the close order on stop can be checked. The static latches converting and proceed are shared
 * by the test thread and the capture thread; a test that sets them must clear converting before
 * releasing proceed.
 */
package com.obbefen.amapnavi.service;

import static com.obbefen.amapnavi.Await.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        // Backlog 5, loopback only; the 5 s accept timeout turns a service that never connects
        // into a SocketTimeoutException rather than a hang.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        // The 12 comes back as the fps extra of the start intent checked below, and host and port
        // as server_host and server_port.
        new ScreenSyncManager(app).saveServerConfig("127.0.0.1", server.getLocalPort(), 2346, 12);
        // setup() takes the activity through create, start and resume, so its views and button
        // handler exist before a test clicks.
        hud = Robolectric.buildActivity(HudDisplayActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // service is set only once startSync ran, so tests that never start sync skip the destroy.
        if (service != null) service.destroy();
        server.close();
        // Drops the navigation singleton and its listeners so the next test's activity gets a
        // fresh instance.
        AMapNavi.destroy();
    }

    /** The consent answer as the system gives it: a projection token in the result data. */
    private static Intent consentAnswer() {
        Binder binder = new Binder();
        // The proxy answers asBinder with this binder, true for boolean methods, 0 for int methods
        // and null for everything else.
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (p, m, a) -> m.getName().equals("asBinder") ? binder
                        : m.getReturnType() == boolean.class ? Boolean.TRUE
                        : m.getReturnType() == int.class ? (Object) 0 : null);
        // attachInterface makes a local queryLocalInterface lookup with the stub's descriptor
        // return the proxy, so IMediaProjection.Stub.asInterface(binder) yields the token without
        // any IPC.
        binder.attachInterface(token, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    private String text(int id) {
        return ((TextView) hud.findViewById(id)).getText().toString();
    }

    private int icon() {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which the tests
        // compare with ic_pause or ic_play.
        return shadowOf(((ImageView) hud.findViewById(R.id.iv_screen_sync_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Presses the button, answers consent with RESULT_OK and runs the service that was started. */
    private Intent startSync() {
        hud.findViewById(R.id.btn_screen_sync).performClick();
        // Robolectric only records started activities; the consent screen never runs, so its
        // result is delivered by hand below.
        ShadowActivity.IntentForResult consent = shadowOf(hud).getNextStartedActivityForResult();
        MediaProjectionManager projections = app.getSystemService(MediaProjectionManager.class);
        // The request must target the same component as the system's own capture intent.
        assertEquals(projections.createScreenCaptureIntent().getComponent(), consent.intent.getComponent());
        shadowOf(hud).receiveResult(consent.intent, Activity.RESULT_OK, consentAnswer());
        // The service too is only recorded as started; it is built from that exact intent and
        // given create and one start command with start id 1.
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
        // 272 = 320 - 48 px, and 272 * 110 / 370 = 80.86, cut to 80 for the height.
        assertEquals(272, start.getIntExtra("video_width", 0));
        assertEquals(80, start.getIntExtra("video_height", 0));
        assertEquals(R.drawable.ic_pause, icon());

        // accept waits up to 5 s for the service's connection; the peer stays open while the
        // status text is awaited.
        try (Socket peer = server.accept()) {  // the service connected to the configured host
            await(() -> "已连接".equals(text(R.id.tv_connection_status)));
        }
    }

    @Test
    public void buttonPausesAndResumesTheService() throws Exception {
        startSync();
        // Accepting and closing at once is enough here; the test still expects the Connected text
        // next.
        server.accept().close();
        await(() -> "已连接".equals(text(R.id.tv_connection_status)));
        // Another press pauses rather than stops: the service reports paused, the icon turns to
        // play and the status falls back to the Disconnected text.
        hud.findViewById(R.id.btn_screen_sync).performClick();
        assertTrue(service.get().isPausedState());
        assertEquals(R.drawable.ic_play, icon());
        await(() -> "未连接".equals(text(R.id.tv_connection_status)));

        hud.findViewById(R.id.btn_screen_sync).performClick();
        // Resuming goes through a new start intent, delivered by hand with start id 2 since
        // Robolectric does not run it.
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureService.ACTION_RESUME, resume.getAction());
        service.get().onStartCommand(resume, 0, 2);
        assertFalse(service.get().isPausedState());
        assertEquals(R.drawable.ic_pause, icon());
        // A fresh accept shows the service connected again; without that it throws
        // SocketTimeoutException after 5 s.
        server.accept().close();  // reconnected
    }

    /** The system screen behind the virtual display: each picture posted to the reader's surface is one RGBA image. */
    @Implements(ImageReader.class)
    public static class ScreenReader {
        /**
         * Each row carries 16 spare bytes, so the stride is width * 4 + 16, 1296 for a 320 px
         * screen instead of a packed 1280, and a reader that ignored the stride would read
         * misaligned rows.
         */
        private static final int ROW_PADDING = 16;
        /**
         * Filled by the thread that posts a picture and drained by nativeImageSetup on the capture
         * side, hence the concurrent queue.
         */
        final Queue<ByteBuffer> posted = new ConcurrentLinkedQueue<>();
        private int width;
        private int height;

        @Implementation
        protected static void nativeClassInit() {
        }

        @Implementation
        protected void nativeInit(Object self, int w, int h, int maxImages, long usage, int halFormat, int dataSpace) {
            // Only the size is kept; it sizes the backing bitmap and every posted buffer.
            width = w;
            height = h;
        }

        @Implementation
        protected Surface nativeGetSurface() {
            // Every canvas handed out draws into this one bitmap, and unlockCanvasAndPost copies
            // from it.
            Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return new Surface() {
                @Override
                public Canvas lockCanvas(Rect dirty) {
                    return new Canvas(screen);
                }

                @Override
                public void unlockCanvasAndPost(Canvas canvas) {
                    // Copies the raw 4-byte pixels packed, then lays each row at y * stride,
                    // leaving the padding zero; a 320x470 screen gives 470 * 1296 = 609120 bytes.
                    ByteBuffer packed = ByteBuffer.allocate(width * height * 4);
                    screen.copyPixelsToBuffer(packed);
                    ByteBuffer rows = ByteBuffer.allocate((width * 4 + ROW_PADDING) * height);
                    for (int y = 0; y < height; y++) {
                        rows.position(y * (width * 4 + ROW_PADDING));
                        rows.put(packed.array(), y * width * 4, width * 4);
                    }
                    // rewind puts the position back to 0 so the consumer reads from the first row.
                    posted.add(rows.rewind());
                }
            };
        }

        @Implementation
        protected int nativeImageSetup(Image image) {
            // Oldest picture first, one image per post.
            ByteBuffer pixels = posted.poll();
            if (pixels == null) return 1;  // ACQUIRE_NO_BUFS
            // The image's own shadow holds the plane and size that getPlanes, getWidth and
            // getHeight return.
            ScreenImage shadow = Shadow.extract(image);
            shadow.plane = new Image.Plane() {
                public int getRowStride() { return width * 4 + ROW_PADDING; }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return pixels; }
            };
            shadow.width = width;
            shadow.height = height;
            return 0;  // ACQUIRE_SUCCESS
        }

        @Implementation
        protected void nativeReleaseImage(Image image) {
        }

        /**
         * volatile because the test thread polls the flag while the capture thread may set it.
         */
        volatile boolean closed;

        @Implementation
        protected void nativeClose() {
            closed = true;
        }

        @Implementation
        protected void nativeDiscardFreeBuffers() {
        }
    }

    /** Set by a test to hold the capture loop inside the conversion of an image. */
    static volatile CountDownLatch converting;
    /**
     * Counted down by the test to let the held conversion go on.
     */
    static volatile CountDownLatch proceed;

    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ScreenImage {
        Image.Plane plane;
        int width;
        int height;

        @Implementation
        protected Image.Plane[] getPlanes() throws InterruptedException {
            // Signals that the capture thread has reached the image's planes, then holds it there
            // for up to 5 s until the test counts proceed down.
            if (converting != null) {
                converting.countDown();
                proceed.await(5, TimeUnit.SECONDS);
            }
            return new Image.Plane[]{plane};
        }

        @Implementation
        protected int getWidth() { return width; }

        @Implementation
        protected int getHeight() { return height; }

        @Implementation
        protected int getFormat() { return PixelFormat.RGBA_8888; }
    }

    private static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The service's gray formula. */
    private static int gray(int color) {
        // Truncates the weighted sum: pure red gives 0.299 * 255 = 76.245, so 76.
        return (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
    }

    @Test
    @Config(shadows = {ScreenReader.class, ScreenImage.class})
    public void capturedRegionIsSentAsOneGrayscaleFrameAndARepeatIsSkipped() throws Exception {
        startSync();
        try (Socket peer = server.accept()) {
            await(() -> "已连接".equals(text(R.id.tv_connection_status)));
            ImageReader reader = ReflectionHelpers.getField(service.get(), "imageReader");
            int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
            Runnable post = () -> {  // the capture region (0, 34) 272x80 in four quadrants, white around it
                Canvas canvas = reader.getSurface().lockCanvas(null);
                canvas.drawBitmap(solid(Color.WHITE, 320, 470), 0, 0, null);
                for (int q = 0; q < 4; q++) {
                    // Quadrant q lands at x = q % 2 * 136, y = 34 + q / 2 * 40: red top left,
                    // green top right, blue bottom left, yellow bottom right.
                    canvas.drawBitmap(solid(colors[q], 136, 40), q % 2 * 136, 34 + q / 2 * 40, null);
                }
                reader.getSurface().unlockCanvasAndPost(canvas);
            };
            post.run();
            DataInputStream in = new DataInputStream(peer.getInputStream());
            // One frame is the 4-byte header plus 370 * 110 = 40700 gray bytes.
            byte[] frame = new byte[4 + 370 * 110];
            in.readFully(frame);
            assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD},
                    Arrays.copyOf(frame, 4));
            for (int y = 0; y < 110; y++) {
                for (int x = 0; x < 370; x++) {
                    int value = frame[4 + y * 370 + x] & 0xFF;
                    // No byte may carry white's gray, so nothing outside the capture region got
                    // into the frame.
                    assertNotEquals(gray(Color.WHITE), value);
                    if (x >= 345) {
                        assertEquals(0, value);
                    } else if (Math.abs(x - 185) > 2 && Math.abs(y - 55) > 2) {  // off the quadrants' seams
                        // Top or bottom half picks 0 or 2, left or right adds 0 or 1: x = 200, y =
                        // 80 gives index 3, yellow.
                        assertEquals(gray(colors[(y < 55 ? 0 : 2) + (x < 185 ? 0 : 1)]), value);
                    }
                }
            }

            post.run();  // the same picture again: skipped as a duplicate
            ScreenReader screen = Shadow.extract(reader);
            // Waiting until the capture side has taken the repeat makes the 500 ms of silence that
            // follows meaningful.
            await(screen.posted::isEmpty);
            peer.setSoTimeout(500);
            // A read that times out means no byte of a second frame arrived.
            assertThrows(SocketTimeoutException.class, in::read);
        }
    }

    @Test
    @Config(shadows = {ScreenReader.class, ScreenImage.class})
    public void stopClosesTheReaderOnlyAfterTheImageBeingConverted() throws Exception {
        startSync();
        ImageReader reader = ReflectionHelpers.getField(service.get(), "imageReader");
        ScreenReader screen = Shadow.extract(reader);
        converting = new CountDownLatch(1);
        proceed = new CountDownLatch(1);
        try {
            // Posts one blank picture to start a conversion.
            reader.getSurface().unlockCanvasAndPost(reader.getSurface().lockCanvas(null));
            assertTrue(converting.await(5, TimeUnit.SECONDS));
            // Stop arrives while the capture thread is held inside getPlanes; the reader must
            // still be open at that point.
            service.get().onStartCommand(new Intent(ScreenCaptureService.ACTION_STOP), 0, 2);
            assertFalse(screen.closed);
        } finally {
            // Clearing converting before releasing proceed keeps later images from blocking, and
            // doing it in finally frees the capture thread even if an assertion fails.
            converting = null;
            proceed.countDown();
        }
        // Once released, the conversion can finish and the reader is expected to close after it.
        await(() -> screen.closed);
    }

    @Test
    public void statsShowConnectionStateAndRate() {
        // Calls the static callback directly with no service started; a rate of 1536 KB/s is shown
        // as 1536 / 1024 = 1.5 MB/s.
        ScreenCaptureService.statsCallback.invoke(
                new ScreenCaptureService.Stats(1536f, 15f, TcpClient.ConnectionState.Connected.INSTANCE));
        // Runs pending main-looper work so the views show the new stats before they are read.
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
