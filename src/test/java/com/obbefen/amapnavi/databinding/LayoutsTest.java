package com.obbefen.amapnavi.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.obbefen.amapnavi.R;
import com.obbefen.amapnavi.activity.view.FeatureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);

    @Test
    public void everyBindingInflatesAndBindsItsLayout() throws Exception {
        Class<?>[] bindings = {
                ActivityAllCustomNextRoadInfoViewBinding.class, ActivityBluetoothDeviceListBinding.class,
                ActivityBluetoothMainBinding.class, ActivityGestureControlBinding.class, ActivityHudBinding.class,
                ActivityIndexBinding.class, ActivityQrScanBinding.class, ActivityRouteSettingBinding.class,
                ActivitySplashBinding.class, ActivityWifiConfigBinding.class, DialogAboutBinding.class,
                DialogBleUuidConfigBinding.class, DialogBluetoothConfigBinding.class, DialogFileListBinding.class,
                DialogFileNameInputBinding.class, DialogProgressBinding.class, DialogQrConfigConfirmBinding.class,
                DialogQrResultBinding.class, DialogScreenSyncConfigBinding.class, DialogWifiConfigBinding.class,
                DialogWifiConfigBluetoothBinding.class, FeatureBinding.class, ItemBluetoothDeviceBinding.class,
                ItemFileListBinding.class};
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Class<?> type : bindings) {
            // bind() throws when an id is missing or has another view type
            ViewBinding binding = (ViewBinding) type
                    .getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, inflater, null, false);
            assertNotNull(type.getSimpleName(), binding.getRoot());
        }
    }

    @Test
    public void featureViewShowsTitleAndIcon() {
        FeatureView view = new FeatureView(context);
        TextView title = view.findViewById(R.id.title);
        TextView icon = view.findViewById(R.id.icon);

        view.setTitleId(R.string.navi_type_hud_title, true);
        assertEquals(context.getString(R.string.navi_type_hud_title), title.getText().toString());
        assertEquals("🖥️", icon.getText().toString());

        view.setTitleId(R.string.navi_custom_road_distance_nexttip, true);
        assertEquals(context.getString(R.string.navi_custom_road_distance_nexttip), title.getText().toString());
        assertEquals("🗺️", icon.getText().toString());
    }
}
