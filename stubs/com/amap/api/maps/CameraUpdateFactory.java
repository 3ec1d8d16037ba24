// Stand-in for the AMap map SDK's CameraUpdateFactory: builds camera changes.
package com.amap.api.maps;

public class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate();
    }
}
