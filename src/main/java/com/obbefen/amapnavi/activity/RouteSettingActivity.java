/*
 * Edits the saved route's start and end points (each a name, latitude and longitude) stored
 * through RouteConfig. The search buttons send asynchronous AMap geocode queries and remember each
 * query object. onGeocodeSearched compares the returned query to those objects by identity to
 * decide which coordinate fields to fill. Save parses all four coordinates before writing either
 * point, while Reset restores the RouteConfig defaults and shows them again.
 */
package com.obbefen.amapnavi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.obbefen.amapnavi.databinding.ActivityRouteSettingBinding;
import com.obbefen.amapnavi.util.RouteConfig;

/**
 * 路线设置：编辑起点终点名称，按名称查询坐标，保存或恢复默认
 */
public class RouteSettingActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener {

    private ActivityRouteSettingBinding binding;
    private RouteConfig routeConfig;
    private GeocodeSearch geocodeSearch;
    // 正在查询的起点/终点请求
    private GeocodeQuery startQuery;
    /**
     * Matched by reference in onGeocodeSearched; a newer search on the same side replaces the
     * older query.
     */
    private GeocodeQuery endQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRouteSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        routeConfig = new RouteConfig(this);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        showConfig();

        // search returns null for an empty name, which also clears the remembered query, so a late
        // result for that side is dropped.
        binding.btnSearchStart.setOnClickListener(v -> startQuery = search(binding.etStartName));
        binding.btnSearchEnd.setOnClickListener(v -> endQuery = search(binding.etEndName));
        binding.btnSave.setOnClickListener(v -> save());
        binding.btnReset.setOnClickListener(v -> {
            routeConfig.reset();
            showConfig();
            Toast.makeText(this, "已恢复默认路线", Toast.LENGTH_SHORT).show();
        });
        binding.btnClose.setOnClickListener(v -> finish());
    }

    /**
     * 显示保存的起点终点
     */
    private void showConfig() {
        // Coordinates are shown as the text form of the stored doubles.
        binding.etStartName.setText(routeConfig.getStartName());
        binding.etStartLat.setText(String.valueOf(routeConfig.getStartLat()));
        binding.etStartLng.setText(String.valueOf(routeConfig.getStartLng()));
        binding.etEndName.setText(routeConfig.getEndName());
        binding.etEndLat.setText(String.valueOf(routeConfig.getEndLat()));
        binding.etEndLng.setText(String.valueOf(routeConfig.getEndLng()));
    }

    /**
     * 按名称查询坐标，名称为空时不查询
     */
    private GeocodeQuery search(EditText nameView) {
        // Name is trimmed first, so an entry of only spaces counts as empty.
        String name = nameView.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入地点名称", Toast.LENGTH_SHORT).show();
            return null;
        }
        GeocodeQuery query = new GeocodeQuery(name, "");
        geocodeSearch.getFromLocationNameAsyn(query);
        return query;
    }

    /**
     * Only the first returned address is used, and it fills the field pair whose remembered query
     * matches.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // 1000 表示查询成功
        if (rCode != 1000 || result == null || result.getGeocodeAddressList() == null
                || result.getGeocodeAddressList().isEmpty()) {
            Toast.makeText(this, "未找到该地点", Toast.LENGTH_SHORT).show();
            return;
        }
        LatLonPoint point = result.getGeocodeAddressList().get(0).getLatLonPoint();
        TextView latView;
        TextView lngView;
        if (result.getGeocodeQuery() == startQuery) {
            latView = binding.etStartLat;
            lngView = binding.etStartLng;
        } else if (result.getGeocodeQuery() == endQuery) {
            latView = binding.etEndLat;
            lngView = binding.etEndLng;
        } else {
            // Results for a superseded query are ignored. If the start is searched twice, the
            // first result arriving after the second search fits neither field.
            return;
        }
        latView.setText(String.valueOf(point.getLatitude()));
        lngView.setText(String.valueOf(point.getLongitude()));
        Toast.makeText(this, "已找到坐标", Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存起点终点并返回
     */
    private void save() {
        // Any coordinate that is not a number, such as empty text or "31.2a", stops the save
        // before either point is written. Names are saved as trimmed and may be empty.
        double startLat;
        double startLng;
        double endLat;
        double endLng;
        try {
            startLat = Double.parseDouble(binding.etStartLat.getText().toString().trim());
            startLng = Double.parseDouble(binding.etStartLng.getText().toString().trim());
            endLat = Double.parseDouble(binding.etEndLat.getText().toString().trim());
            endLng = Double.parseDouble(binding.etEndLng.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "坐标格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        routeConfig.setStart(binding.etStartName.getText().toString().trim(), startLat, startLng);
        routeConfig.setEnd(binding.etEndName.getText().toString().trim(), endLat, endLng);
        Toast.makeText(this, "路线已保存", Toast.LENGTH_SHORT).show();
        finish();
    }
}
