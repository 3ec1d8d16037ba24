// Stand-in for MediaPipe's Category: a classification label, here the handedness "Left"/"Right".
package com.google.mediapipe.tasks.components.containers;

public class Category {
    private final String categoryName;

    public Category(String categoryName) {
        this.categoryName = categoryName;
    }

    public String categoryName() {
        return categoryName;
    }
}
