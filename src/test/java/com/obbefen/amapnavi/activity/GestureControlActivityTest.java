package com.obbefen.amapnavi.activity;

import static com.obbefen.amapnavi.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.amapnavi.FakeHudDevice;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.gesture.GestureRecognizer;
import com.obbefen.amapnavi.gesture.HandFrames;
import com.obbefen.amapnavi.network.OscClient;
import com.obbefen.amapnavi.util.ScreenSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that System.currentTimeMillis() there follows the test clock.
@Config(instrumentedPackages = {"com.obbefen.amapnavi.activity", "com.obbefen.amapnavi.gesture"})
public class GestureControlActivityTest {

    @Test
    public void handsPickAndPlayFilesSendOscAndTimeOut() throws Exception {
        // The test clock starts near 0, and the recognizer's cooldowns count from time 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ScreenSyncManager settings = new ScreenSyncManager(RuntimeEnvironment.getApplication());
        // The third argument is the side-light port, matching the fake device below, and the last
        // is the frame rate.
        settings.saveServerConfig("127.0.0.1", 2345, 2346, 15);
        settings.saveGestureOscEnabled(true);
        try (FakeHudDevice device = new FakeHudDevice(2346, "a.mp4", "b.mp4", "c.mp4");
             DatagramSocket osc = new DatagramSocket(7000, InetAddress.getByName("127.0.0.1"))) {
            GestureControlActivity activity = Robolectric.buildActivity(GestureControlActivity.class).setup().get();
            LinearLayout cards = activity.findViewById(R.id.ll_carousel);
            // The carousel fills from the device's file list: three files give three cards, named
            // without their extension.
            await(() -> cards.getChildCount() == 3);
            assertEquals("a", ((TextView) cards.getChildAt(0).findViewWithTag("name_0")).getText().toString());
            OscClient oscClient = field(activity, "oscClient");
            // Frames are fed only once the OSC client reports that it is initialized.
            await(oscClient::isInitialized);

            // MediaPipe's "Right" label is the left hand: an open palm shows the left light's carousel.
            GestureRecognizer recognizer = field(activity, "gestureRecognizer");
            // An open palm at x 0.3.
            frame(recognizer, HandFrames.hand(0.3f, true, "Right"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.carousel_container).getVisibility());
            assertEquals("左灯", text(activity, R.id.tv_carousel_title));
            assertEquals("1/3", text(activity, R.id.tv_carousel_index));

            // Hand position goes out as /wave x y radius (8 for the left hand).
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            // With this timeout, receive throws SocketTimeoutException after 5 s instead of
            // blocking the test forever when no packet arrives.
            osc.setSoTimeout(5000);
            osc.receive(packet);
            ByteBuffer wave = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
            // OSC pads strings with NULs to 4-byte multiples, so "/wave" takes 8 bytes and the
            // type tag ",fff" another 8, and the floats start at byte 16.
            assertEquals("/wave\0\0\0,fff\0\0\0\0", new String(packet.getData(), 0, 16, StandardCharsets.US_ASCII));
            wave.position(16);
            assertEquals(0.323f, wave.getFloat(), 0.005f);
            assertEquals(0.697f, wave.getFloat(), 0.005f);
            assertEquals(8f, wave.getFloat(), 0f);
            // 16 bytes of address and tags plus three 4-byte floats read in ByteBuffer's default
            // big-endian order make 28.
            assertEquals(28, packet.getLength());

            // A swipe to the right moves to the next file and plays it on the left light.
            ShadowSystemClock.advanceBy(Duration.ofMillis(601));
            // 601 ms after the first frame the hand appears at x 0.65, 0.35 further right, so the
            // index moves from 1/3 to 2/3 and the device must receive the play command for b.mp4.
            frame(recognizer, HandFrames.hand(0.65f, true, "Right"));
            assertEquals("2/3", text(activity, R.id.tv_carousel_index));
            await(() -> device.commands.contains("P_LEFT__#b.mp4"));

            // Without a hand the page counts down and closes after 10 s.
            frame(recognizer, HandFrames.empty());
            // 9800 ms of idle time leaves about 200 ms before the 10 s limit, so the label shows
            // the last second and the activity is still open.
            ShadowLooper.idleMainLooper(9_800, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertFalse(activity.isFinishing());
            assertEquals("1秒后退出", text(activity, R.id.tv_countdown));
            // 400 ms more brings the total to 10200 ms, past the limit.
            ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertTrue(activity.isFinishing());
        }
    }

    // Runs the recognizer synchronously, then drains the main looper so UI work it posted has
    // finished before the assertions.
    private static void frame(GestureRecognizer recognizer, Bitmap bitmap) {
        recognizer.processFrame(bitmap);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(GestureControlActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
