// Stand-in for the AMap map SDK's AMap (the map controller): reports onMapLoaded once its view
// has been laid out. Nothing is drawn here, so camera, centre point and markers have no effect.
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    private OnMapLoadedListener loadedListener;
    private boolean loaded;

    AMap(TextureMapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
        if (view.isLaidOut()) {
            onViewLaidOut();
        }
    }

    void onViewLaidOut() {
        if (!loaded && loadedListener != null) {
            loaded = true;
            final OnMapLoadedListener listener = loadedListener;
            view.post(listener::onMapLoaded);
        }
    }

    public void setPointToCenter(int x, int y) {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }
}
