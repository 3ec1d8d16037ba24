// Stand-in for the AMap map SDK's UiSettings: the map's control switches and logo placement.
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControls = true;
    private boolean scaleControls;
    private boolean compass;
    private int logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT;
    private int logoBottomMargin;
    private int logoLeftMargin;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }

    public void setLogoLeftMargin(int margin) {
        logoLeftMargin = margin;
    }
}
