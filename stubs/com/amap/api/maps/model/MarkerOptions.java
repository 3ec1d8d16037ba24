// Stand-in for the AMap map SDK's MarkerOptions: position, image, and anchor of a new marker.
// Nothing is drawn here, so the options are not kept.
package com.amap.api.maps.model;

public class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
