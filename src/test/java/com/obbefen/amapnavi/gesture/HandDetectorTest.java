package com.obbefen.amapnavi.gesture;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that System.currentTimeMillis() there follows the test clock.
@Config(instrumentedPackages = "com.obbefen.amapnavi.gesture")
public class HandDetectorTest {
    @Test
    public void handDetectedHeldAndLost() throws Exception {
        List<String> events = new ArrayList<>();
        HandDetector detector = new HandDetector(RuntimeEnvironment.getApplication(),
                new HandDetector.HandDetectListener() {
                    public void onHandDetected(boolean isLeft) { events.add("detected " + isLeft); }
                    public void onHandLost() { events.add("lost"); }
                    public void onHandHeld(boolean isLeft) { events.add("held " + isLeft); }
                });
        detector.processFrame(HandFrames.hand(0.5f, true, "Left"));
        detector.processFrame(HandFrames.hand(0.5f, false, "Left"));
        assertEquals(List.of("detected true"), events);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2999));
        detector.processFrame(HandFrames.hand(0.6f, false, "Left"));
        assertEquals(List.of("detected true"), events);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        detector.processFrame(HandFrames.hand(0.6f, false, "Left"));
        detector.processFrame(HandFrames.empty());
        detector.processFrame(HandFrames.empty());
        assertEquals(List.of("detected true", "held true", "lost"), events);
    }
}
