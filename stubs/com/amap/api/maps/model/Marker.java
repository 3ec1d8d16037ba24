// Stand-in for the AMap map SDK's Marker: an image at a map position, rotated counter-clockwise
// by its rotate angle (degrees). Nothing is drawn here, so moving or removing it has no effect.
package com.amap.api.maps.model;

public class Marker {
    public void setPosition(LatLng position) {
    }

    public void setRotateAngle(float angle) {
    }

    public void remove() {
    }
}
