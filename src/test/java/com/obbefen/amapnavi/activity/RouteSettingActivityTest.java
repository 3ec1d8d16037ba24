/*
 * Exercises place search, save and reset on the route-setting screen, and uses
 * HudDisplayActivityTest.hudStatus to check that a saved route reaches the HUD.
 */
package com.obbefen.amapnavi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteSettingActivityTest {

    /**
     * JUnit makes a new test instance for every test method, so this initializer gives each test a
     * fresh activity.
     */
    private final RouteSettingActivity activity =
            Robolectric.buildActivity(RouteSettingActivity.class).setup().get();

    /**
     * Destroys the AMapNavi instance used by the route and HUD screens after each test.
     */
    @After
    public void tearDown() {
        AMapNavi.destroy();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void search(int nameId, String name, int buttonId) {
        ((TextView) activity.findViewById(nameId)).setText(name);
        activity.findViewById(buttonId).performClick();
        // Idling lets a search result posted to the main looper fill the fields before they are
        // read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchFillsCoordinatesAndRefusesEmptyOrUnknownNames() {
        search(R.id.et_start_name, "天安门", R.id.btn_search_start);
        assertEquals("39.903", text(R.id.et_start_lat));
        assertEquals("116.391", text(R.id.et_start_lng));

        // A blank name and an unknown name each give their own toast.
        search(R.id.et_end_name, " ", R.id.btn_search_end);
        assertEquals("请输入地点名称", ShadowToast.getTextOfLatestToast());
        search(R.id.et_end_name, "火星基地", R.id.btn_search_end);
        assertEquals("未找到该地点", ShadowToast.getTextOfLatestToast());
        // The failed search leaves the end latitude at the value it had.
        assertEquals("39.983456", text(R.id.et_end_lat));
    }

    @Test
    public void saveChangesTheHudRouteAndResetRestoresDefaults() {
        // the end found at the start's place: the HUD now routes from a point to itself
        search(R.id.et_end_name, "中关村电子城", R.id.btn_search_end);
        // Saving stores the route and closes the screen; the HUD then reports 失败:4, as it does
        // when start equals end.
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("失败:4", HudDisplayActivityTest.hudStatus());

        // A new screen reloads the saved end name. Reset writes the defaults back to both the
        // fields and the stored config.
        RouteSettingActivity again = Robolectric.buildActivity(RouteSettingActivity.class).setup().get();
        assertEquals("中关村电子城", ((TextView) again.findViewById(R.id.et_end_name)).getText().toString());
        again.findViewById(R.id.btn_reset).performClick();
        assertEquals("北京西单", ((TextView) again.findViewById(R.id.et_end_name)).getText().toString());
        assertEquals("116.315495", ((TextView) again.findViewById(R.id.et_end_lng)).getText().toString());
        assertEquals("北京西单", new RouteConfig(RuntimeEnvironment.getApplication()).getEndName());
    }
}
