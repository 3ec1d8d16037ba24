/*
 * Shows the vehicle as one map marker: the icon bitmap is decoded once in the constructor, draw
 * adds the marker on its first call and afterwards only moves and rotates it, and destroy removes
 * it so the next draw adds a fresh one.
 */
package com.obbefen.amapnavi.activity.custom.view;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.obbefen.amapnavi.R;

/**
 * 自车图标：在地图上显示车辆位置和朝向
 */
public class CarOverlay {

    private final BitmapDescriptor carIcon;
    private Marker carMarker;

    public CarOverlay(Context context, TextureMapView mapView) {
        carIcon = BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.car));
    }

    /**
     * 绘制自车：首次添加标记，之后只移动同一个标记
     *
     * @param bearing 方向角，正北为0，顺时针
     */
    public void draw(AMap aMap, LatLng latLng, float bearing) {
        if (aMap == null || latLng == null) {
            return;
        }
        if (carMarker == null) {
            // The anchor at the icon's centre keeps the marker centred on the position, so
            // rotation turns it in place.
            carMarker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(carIcon)
                    .anchor(0.5f, 0.5f));
        } else {
            carMarker.setPosition(latLng);
        }
        // 标记按逆时针旋转
        carMarker.setRotateAngle(360 - bearing);
    }

    /**
     * 移除自车图标
     */
    public void destroy() {
        if (carMarker != null) {
            carMarker.remove();
            // Clearing the field lets a later draw call add a new marker instead of moving the
            // removed one.
            carMarker = null;
        }
    }
}
