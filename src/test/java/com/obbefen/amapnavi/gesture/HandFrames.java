package com.obbefen.amapnavi.gesture;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Camera frames for the hand-landmark stand-in: a hand's 21 landmarks drawn as marker pixels
 * (red 255, green = landmark number, blue 0 for MediaPipe's "Left" label, 255 for "Right").
 */
public final class HandFrames {
    private static final int SIZE = 200;
    // Finger directions in degrees from vertical (thumb..pinky), joint distances from the wrist.
    private static final float[] ANGLES = {-60, -25, 0, 25, 50};
    private static final float[][] OPEN = {{0.10f, 0.15f, 0.20f, 0.25f}, {0.20f, 0.27f, 0.32f, 0.37f}};
    private static final float[][] FIST = {{0.08f, 0.12f, 0.10f, 0.06f}, {0.20f, 0.25f, 0.18f, 0.12f}};

    public static Bitmap empty() {
        return Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    }

    /** One hand with its wrist at (x, 0.8). */
    public static Bitmap hand(float x, boolean open, String label) {
        return draw(empty(), x, open, label);
    }

    public static Bitmap draw(Bitmap frame, float x, boolean open, String label) {
        int blue = label.equals("Left") ? 0 : 255;
        float[][] joints = open ? OPEN : FIST;
        mark(frame, 0, x, 0.8, blue);
        for (int finger = 0; finger < 5; finger++) {
            double angle = Math.toRadians(ANGLES[finger]);
            for (int j = 0; j < 4; j++) {
                float r = joints[finger == 0 ? 0 : 1][j];
                mark(frame, 1 + finger * 4 + j, x + r * Math.sin(angle), 0.8 - r * Math.cos(angle), blue);
            }
        }
        return frame;
    }

    private static void mark(Bitmap frame, int id, double x, double y, int blue) {
        frame.setPixel((int) Math.round(x * SIZE), (int) Math.round(y * SIZE), Color.rgb(255, id, blue));
    }
}
