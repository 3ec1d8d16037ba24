// Stand-in for the AMap map SDK's UiSettings: the map's control switches and logo placement.
// There are no controls or logo here, so the settings have no effect.
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setLogoPosition(int position) {
    }

    public void setLogoBottomMargin(int margin) {
    }

    public void setLogoLeftMargin(int margin) {
    }
}
