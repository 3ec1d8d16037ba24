// Stand-in for MediaPipe's HandLandmarker. No model runs: landmarks are read from marker pixels.
// A pixel with red 255 and blue 0 is landmark number <green> (0-20) of the hand labelled "Left";
// red 255 and blue 255, of the hand labelled "Right". A hand is reported when all 21 of its
// markers are present, at x = column / width and y = row / height (several pixels of one marker
// are averaged), "Left" before "Right", at most numHands hands.
package com.google.mediapipe.tasks.vision.handlandmarker;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HandLandmarker {
    private static final String[] LABELS = {"Left", "Right"};
    private final int numHands;

    private HandLandmarker(int numHands) {
        this.numHands = numHands;
    }

    public static HandLandmarker createFromOptions(Context context, HandLandmarkerOptions options) {
        return new HandLandmarker(options.numHands);
    }

    public HandLandmarkerResult detect(MPImage image) {
        Bitmap bitmap = image.getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // [hand][landmark] = {sum of x, sum of y, pixel count}
        float[][][] sums = new float[2][21][3];
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xFF;
            int g = (pixels[i] >> 8) & 0xFF;
            int b = pixels[i] & 0xFF;
            if (r != 255 || g > 20 || (b != 0 && b != 255)) continue;
            float[] s = sums[b == 0 ? 0 : 1][g];
            s[0] += (i % w) / (float) w;
            s[1] += (i / w) / (float) h;
            s[2]++;
        }
        List<List<NormalizedLandmark>> landmarks = new ArrayList<>();
        List<List<Category>> handedness = new ArrayList<>();
        for (int hand = 0; hand < 2 && landmarks.size() < numHands; hand++) {
            List<NormalizedLandmark> points = new ArrayList<>();
            for (float[] s : sums[hand]) {
                if (s[2] == 0) break;
                points.add(new NormalizedLandmark(s[0] / s[2], s[1] / s[2]));
            }
            if (points.size() == 21) {
                landmarks.add(points);
                handedness.add(Collections.singletonList(new Category(LABELS[hand])));
            }
        }
        return new HandLandmarkerResult(landmarks, handedness);
    }

    /** Nothing is held between frames, so there is nothing to release. */
    public void close() {
    }

    public static class HandLandmarkerOptions {
        private final int numHands;

        private HandLandmarkerOptions(int numHands) {
            this.numHands = numHands;
        }

        public static Builder builder() {
            return new Builder();
        }

        /** Base options, mode and confidences do not change marker reading; only numHands does. */
        public static class Builder {
            private int numHands = 1;

            public Builder setBaseOptions(BaseOptions baseOptions) {
                return this;
            }

            public Builder setRunningMode(RunningMode runningMode) {
                return this;
            }

            public Builder setNumHands(int numHands) {
                this.numHands = numHands;
                return this;
            }

            public Builder setMinHandDetectionConfidence(float confidence) {
                return this;
            }

            public Builder setMinHandPresenceConfidence(float confidence) {
                return this;
            }

            public Builder setMinTrackingConfidence(float confidence) {
                return this;
            }

            public HandLandmarkerOptions build() {
                return new HandLandmarkerOptions(numHands);
            }
        }
    }
}
