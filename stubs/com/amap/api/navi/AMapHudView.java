// Stand-in for the AMap navigation SDK's AMapHudView (the HUD guidance renderer): a plain view;
// there is no renderer here, so its settings have no effect.
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AMapHudView extends View {
    public AMapHudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHudViewListener(AMapHudViewListener listener) {
    }

    public void setHudViewMode(int mode) {
    }

    public void setHudMenuEnabled(boolean enabled) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
