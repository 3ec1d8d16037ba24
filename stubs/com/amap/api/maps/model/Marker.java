// Stand-in for the AMap map SDK's Marker: an image at a map position, rotated counter-clockwise
// by its rotate angle (degrees); it belongs to its map's marker list until removed.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> owner;
    private final BitmapDescriptor icon;
    private LatLng position;
    private float rotateAngle;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        icon = options.icon;
        position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
    }

    public void remove() {
        owner.remove(this);
    }
}
