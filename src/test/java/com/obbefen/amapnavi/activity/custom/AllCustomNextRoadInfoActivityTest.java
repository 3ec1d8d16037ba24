/*
 * Runs the custom navigation map screen over an emulated drive between two stored points, stepping
 * the main-looper clock to check remaining distance, time, turn label, turn icon and fuel text. It
 * then round-trips through the route-setting screen and checks the new labels. A second test maps
 * turn icon types straight to drawables.
 */
package com.obbefen.amapnavi.activity.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.activity.RouteSettingActivity;
import com.obbefen.amapnavi.activity.custom.view.NextTurnTipView;
import com.obbefen.amapnavi.util.RouteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AllCustomNextRoadInfoActivityTest {

    @After
    public void tearDown() {
        // Destroys the AMapNavi instance after each test so emulated drives do not carry over.
        AMapNavi.destroy();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource id that the view's current drawable was created from.
     */
    private static int iconRes(Activity a, int id) {
        return shadowOf(((NextTurnTipView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void emulatedDriveShowsRemainingDistanceTimeTurnAndFuelAndRouteSettingChangesLabels() {
        // 0.02 degrees of latitude due north: 6371000 m * 0.02 * PI / 180 = 2223.9 m
        new RouteConfig(RuntimeEnvironment.getApplication()).setStart("甲", 39.90, 116.40);
        new RouteConfig(RuntimeEnvironment.getApplication()).setEnd("乙", 39.92, 116.40);
        ActivityController<AllCustomNextRoadInfoActivity> map =
                Robolectric.buildActivity(AllCustomNextRoadInfoActivity.class).setup();
        Activity a = map.get();
        assertEquals("起: 甲", text(a, R.id.text_start_point));
        // Fuel shows 55% and a 385 km range right after setup.
        assertEquals("55%", text(a, R.id.text_fuel_percent));
        assertEquals("可行驶 385公里", text(a, R.id.text_fuel_range));

        // 10 s at the default 60 km/h: 166.7 m driven, 2057.2 m and 123 s left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // 2057.2 m shows with one decimal as 2.1公里. The turn distance is the same on this straight
        // route.
        assertEquals("2.1公里", text(a, R.id.text_remain_distance));
        // 123 s shows as hours:minutes:seconds, 00:02:03.
        assertEquals("00:02:03", text(a, R.id.text_remain_time));
        assertEquals("2.1公里", text(a, R.id.text_turn_distance));
        assertEquals("未知道路", text(a, R.id.text_next_road_name));
        assertEquals(R.drawable.amap_navi_lbs_sou9, iconRes(a, R.id.icon_turn_large));

        // 210 s in total exceed the roughly 133 s that 2223.9 m take at 16.67 m/s, so the drive
        // has ended: 0米, zero time and the sou15 icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals("0米", text(a, R.id.text_remain_distance));
        assertEquals("00:00:00", text(a, R.id.text_remain_time));
        assertEquals(R.drawable.amap_navi_lbs_sou15, iconRes(a, R.id.icon_turn_large));

        // 路线 → search both names → 保存 → back on the map screen
        a.findViewById(R.id.btn_route_setting).performClick();
        // The map is paused and stopped while the route screen is in front.
        map.pause().stop();
        // Built from the intent that the map screen started.
        Activity route = Robolectric.buildActivity(RouteSettingActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((TextView) route.findViewById(R.id.et_start_name)).setText("北京南站");
        route.findViewById(R.id.btn_search_start).performClick();
        ((TextView) route.findViewById(R.id.et_end_name)).setText("首都国际机场");
        route.findViewById(R.id.btn_search_end).performClick();
        // Lets both search results land before saving.
        shadowOf(Looper.getMainLooper()).idle();
        route.findViewById(R.id.btn_save).performClick();
        // Restart and resume bring the map back, and it now shows the new start and end names.
        map.restart().resume();
        assertEquals("起: 北京南站", text(a, R.id.text_start_point));
        assertEquals("终: 首都国际机场", text(a, R.id.text_end_point));
    }

    @Test
    public void turnIconTypeMapsToDrawableOrNothing() {
        Activity a = Robolectric.buildActivity(AllCustomNextRoadInfoActivity.class).setup().get();
        NextTurnTipView view = a.findViewById(R.id.icon_next_turn_tip);
        // Type 20 maps to sou20, while 19 leaves the view without a drawable.
        view.setIconType(20);
        assertEquals(R.drawable.amap_navi_lbs_sou20, shadowOf(view.getDrawable()).getCreatedFromResId());
        view.setIconType(19);
        assertNull(view.getDrawable());
    }
}
