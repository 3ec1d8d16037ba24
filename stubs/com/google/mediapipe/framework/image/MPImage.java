// Stand-in for MediaPipe's MPImage: the image handed to a task, here simply a Bitmap.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class MPImage {
    private final Bitmap bitmap;

    MPImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The frame read by the HandLandmarker stand-in. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
