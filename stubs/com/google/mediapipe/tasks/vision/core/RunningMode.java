// Stand-in for MediaPipe's RunningMode: only the single-image mode is used.
package com.google.mediapipe.tasks.vision.core;

public enum RunningMode {
    IMAGE
}
