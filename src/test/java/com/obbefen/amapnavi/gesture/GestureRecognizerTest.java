package com.obbefen.amapnavi.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.amapnavi.gesture.HandOverlayView.HandData;

import org.junit.Before;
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
public class GestureRecognizerTest {
    private final List<String> events = new ArrayList<>();
    private List<HandData> lastHands;
    private final GestureRecognizer recognizer = new GestureRecognizer(RuntimeEnvironment.getApplication(),
            new GestureRecognizer.GestureListener() {
                public void onLeftHandOpen() { events.add("leftOpen"); }
                public void onLeftHandFist() { events.add("leftFist"); }
                public void onLeftHandSwipeLeft() { events.add("leftSwipeLeft"); }
                public void onLeftHandSwipeRight() { events.add("leftSwipeRight"); }
                public void onRightHandOpen() { events.add("rightOpen"); }
                public void onRightHandFist() { events.add("rightFist"); }
                public void onRightHandSwipeLeft() { events.add("rightSwipeLeft"); }
                public void onRightHandSwipeRight() { events.add("rightSwipeRight"); }
                public void onHandMoving(boolean isLeft, float x, float y) { }
                public void onHandsDetected(List<HandData> hands) { lastHands = hands; }
            });

    @Before
    public void pastFirstCooldown() {
        // The test clock starts near 0, and the cooldowns count from time 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @Test
    public void openHandThenFistTogglesTheCarouselHand() {
        recognizer.processFrame(HandFrames.hand(0.5f, true, "Right"));
        assertEquals(List.of("leftOpen"), events);
        assertTrue(lastHands.get(0).isLeftHand);

        recognizer.processFrame(HandFrames.hand(0.5f, false, "Right"));
        assertEquals("fist within the cooldown", List.of("leftOpen"), events);
        ShadowSystemClock.advanceBy(Duration.ofMillis(601));
        recognizer.processFrame(HandFrames.hand(0.5f, false, "Right"));
        recognizer.processFrame(HandFrames.hand(0.5f, false, "Right"));
        assertEquals(List.of("leftOpen", "leftFist"), events);

        recognizer.processFrame(HandFrames.empty());
        assertTrue(lastHands.isEmpty());
    }

    @Test
    public void bothHandsAreTrackedApart() {
        recognizer.processFrame(HandFrames.draw(HandFrames.hand(0.3f, true, "Left"), 0.7f, true, "Right"));
        events.sort(null);
        assertEquals(List.of("leftOpen", "rightOpen"), events);
    }

    @Test
    public void swipesNeedThresholdAndCooldown() {
        // A fist never opened fires nothing, so no cooldown runs before the swipe.
        recognizer.processFrame(HandFrames.hand(0.3f, false, "Right"));
        recognizer.processFrame(HandFrames.hand(0.55f, false, "Right"));
        assertTrue(events.isEmpty());
        recognizer.processFrame(HandFrames.hand(0.65f, false, "Right"));
        assertEquals(List.of("leftSwipeRight"), events);

        // Back past the threshold at once: within the 600 ms cooldown nothing fires ...
        recognizer.processFrame(HandFrames.hand(0.3f, false, "Right"));
        assertEquals(List.of("leftSwipeRight"), events);
        // ... and the held position fires once the cooldown is over.
        ShadowSystemClock.advanceBy(Duration.ofMillis(601));
        recognizer.processFrame(HandFrames.hand(0.3f, false, "Right"));
        assertEquals(List.of("leftSwipeRight", "leftSwipeLeft"), events);

        // A frame without hands restarts the measurement.
        recognizer.processFrame(HandFrames.empty());
        ShadowSystemClock.advanceBy(Duration.ofMillis(601));
        recognizer.processFrame(HandFrames.hand(0.65f, false, "Right"));
        assertEquals(2, events.size());
        recognizer.processFrame(HandFrames.hand(0.3f, false, "Right"));
        assertEquals(List.of("leftSwipeRight", "leftSwipeLeft", "leftSwipeLeft"), events);
    }
}
