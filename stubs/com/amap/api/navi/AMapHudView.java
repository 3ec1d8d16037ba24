// Stand-in for the AMap navigation SDK's AMapHudView (the HUD guidance renderer): a plain view
// that keeps its settings; there is no renderer here.
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AMapHudView extends View {
    private AMapHudViewListener listener;
    private int mode;
    private boolean menuEnabled = true;

    public AMapHudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHudViewListener(AMapHudViewListener listener) {
        this.listener = listener;
    }

    public void setHudViewMode(int mode) {
        this.mode = mode;
    }

    public void setHudMenuEnabled(boolean enabled) {
        this.menuEnabled = enabled;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }
}
