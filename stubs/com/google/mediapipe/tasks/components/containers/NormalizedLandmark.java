// Stand-in for MediaPipe's NormalizedLandmark: a point in normalized image coordinates (0..1).
package com.google.mediapipe.tasks.components.containers;

public class NormalizedLandmark {
    private final float x;
    private final float y;

    public NormalizedLandmark(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }
}
