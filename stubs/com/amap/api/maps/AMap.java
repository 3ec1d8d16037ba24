// Stand-in for the AMap map SDK's AMap (the map controller): keeps the camera, the map's centre
// point and its markers, and reports onMapLoaded once its view has been laid out.
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMapLoadedListener loadedListener;
    private boolean loaded;
    private float zoom = 10f;
    private int centerX;
    private int centerY;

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
        centerX = x;
        centerY = y;
    }

    public void moveCamera(CameraUpdate update) {
        zoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }
}
