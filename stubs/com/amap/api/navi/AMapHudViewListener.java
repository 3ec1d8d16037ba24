// Stand-in for the AMap navigation SDK's AMapHudViewListener: the HUD view's cancel callback.
package com.amap.api.navi;

public interface AMapHudViewListener {
    void onHudViewCancel();
}
