/*
 * Checks the HUD screen's status text after route calculation, once for the stored route and once
 * for an end placed on the start point; hudStatus is also reused by the route-setting test.
 */
package com.obbefen.amapnavi.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.util.RouteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HudDisplayActivityTest {

    @After
    public void tearDown() {
        // Destroys the AMapNavi instance after each test so the next activity does not carry
        // navigation state over.
        AMapNavi.destroy();
    }

    /** Starts the HUD screen and returns its status text once the route calculation reported. */
    static String hudStatus() {
        HudDisplayActivity activity = Robolectric.buildActivity(HudDisplayActivity.class).setup().get();
        // Runs posted work so the route result has reached the status view before it is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.tv_status)).getText().toString();
    }

    @Test
    public void storedRouteStartsNavigation() {
        assertEquals("导航中...", hudStatus());
    }

    @Test
    public void startEqualToEndFails() {
        RouteConfig config = new RouteConfig(RuntimeEnvironment.getApplication());
        // Copying the start coordinates into the end makes a zero-length route, which the HUD
        // reports as 失败:4.
        config.setEnd("同一点", config.getStartLat(), config.getStartLng());
        assertEquals("失败:4", hudStatus());
    }
}
