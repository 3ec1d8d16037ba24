/*
 * Keeps a navigation start and end point, each a name with latitude and longitude, in a private
 * SharedPreferences file, and falls back to built-in defaults for any key that has no stored
 * value. Coordinates are stored as the raw 64-bit pattern of each double inside a long, because
 * SharedPreferences has no double type, and read back with the inverse conversion, so values
 * round-trip exactly. Single-field setters each apply their own edit, while setStart and setEnd
 * write all three fields of a point in one edit. Every write uses apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
package com.obbefen.amapnavi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 路线配置管理类
 * 负责加载和保存导航的起点终点
 */
public class RouteConfig {
    
    private static final String PREF_NAME = "route_config";
    private static final String KEY_START_NAME = "start_name";
    private static final String KEY_START_LAT = "start_lat";
    private static final String KEY_START_LNG = "start_lng";
    private static final String KEY_END_NAME = "end_name";
    private static final String KEY_END_LAT = "end_lat";
    private static final String KEY_END_LNG = "end_lng";
    
    // 默认值
    private static final String DEFAULT_START_NAME = "中关村电子城C座";
    private static final double DEFAULT_START_LAT = 39.982;
    private static final double DEFAULT_START_LNG = 116.483;
    
    private static final String DEFAULT_END_NAME = "北京西单";
    private static final double DEFAULT_END_LAT = 39.983456;
    private static final double DEFAULT_END_LNG = 116.315495;
    
    /**
     * Shared by every getter and setter; all instances opened with the same name share the same
     * underlying preferences.
     */
    private SharedPreferences prefs;
    
    public RouteConfig(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    
    // ===== 起点相关 =====
    
    public String getStartName() {
        return prefs.getString(KEY_START_NAME, DEFAULT_START_NAME);
    }
    
    public void setStartName(String name) {
        prefs.edit().putString(KEY_START_NAME, name).apply();
    }
    
    public double getStartLat() {
        // The default goes through the same bit conversion, so a missing key returns exactly
        // DEFAULT_START_LAT, for example 39.982.
        return Double.longBitsToDouble(
            prefs.getLong(KEY_START_LAT, Double.doubleToLongBits(DEFAULT_START_LAT)));
    }
    
    public void setStartLat(double lat) {
        // Stores the bit pattern, not a rounded float, so precision such as 39.983456 is kept.
        prefs.edit().putLong(KEY_START_LAT, Double.doubleToLongBits(lat)).apply();
    }
    
    public double getStartLng() {
        return Double.longBitsToDouble(
            prefs.getLong(KEY_START_LNG, Double.doubleToLongBits(DEFAULT_START_LNG)));
    }
    
    public void setStartLng(double lng) {
        prefs.edit().putLong(KEY_START_LNG, Double.doubleToLongBits(lng)).apply();
    }
    
    // ===== 终点相关 =====
    
    public String getEndName() {
        return prefs.getString(KEY_END_NAME, DEFAULT_END_NAME);
    }
    
    public void setEndName(String name) {
        prefs.edit().putString(KEY_END_NAME, name).apply();
    }
    
    public double getEndLat() {
        return Double.longBitsToDouble(
            prefs.getLong(KEY_END_LAT, Double.doubleToLongBits(DEFAULT_END_LAT)));
    }
    
    public void setEndLat(double lat) {
        prefs.edit().putLong(KEY_END_LAT, Double.doubleToLongBits(lat)).apply();
    }
    
    public double getEndLng() {
        return Double.longBitsToDouble(
            prefs.getLong(KEY_END_LNG, Double.doubleToLongBits(DEFAULT_END_LNG)));
    }
    
    public void setEndLng(double lng) {
        prefs.edit().putLong(KEY_END_LNG, Double.doubleToLongBits(lng)).apply();
    }
    
    // ===== 批量操作 =====
    
    public void setStart(String name, double lat, double lng) {
        // One editor for all three keys, so readers see the old point or the new one after apply,
        // never a name paired with another point's coordinates.
        prefs.edit()
            .putString(KEY_START_NAME, name)
            .putLong(KEY_START_LAT, Double.doubleToLongBits(lat))
            .putLong(KEY_START_LNG, Double.doubleToLongBits(lng))
            .apply();
    }
    
    public void setEnd(String name, double lat, double lng) {
        prefs.edit()
            .putString(KEY_END_NAME, name)
            .putLong(KEY_END_LAT, Double.doubleToLongBits(lat))
            .putLong(KEY_END_LNG, Double.doubleToLongBits(lng))
            .apply();
    }
    
    public void reset() {
        // Removes every key in the file, so each getter returns its default again afterwards.
        prefs.edit().clear().apply();
    }
}
