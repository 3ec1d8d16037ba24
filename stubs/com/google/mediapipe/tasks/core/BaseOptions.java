// Stand-in for MediaPipe's BaseOptions. The marker-reading HandLandmarker stand-in runs no model,
// so the model asset path is accepted and not used.
package com.google.mediapipe.tasks.core;

public class BaseOptions {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setModelAssetPath(String path) {
            return this;
        }

        public BaseOptions build() {
            return new BaseOptions();
        }
    }
}
