/*
 * Base for custom navigation screens: it registers with the AMapNavi singleton and, on each
 * resume, plans a driving route from RouteConfig's stored start to its stored end. When planning
 * succeeds, navigation starts with type 2, which the log calls simulated; failures are only
 * logged. Subclasses set the map view field, and it receives the resume, pause and destroy calls
 * without a null check, so it must be assigned before onResume runs. All other listener methods
 * are empty and can be overridden.
 */
package com.obbefen.amapnavi.activity.custom;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.TextureMapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.obbefen.amapnavi.activity.custom.view.CarOverlay;
import com.obbefen.amapnavi.util.RouteConfig;

import java.util.Collections;
import java.util.List;

/**
 * 自定义导航界面基类：按保存的起点终点计算路线并开始模拟导航。
 * 子类在 setContentView 之后设置 mAMapNaviView。
 */
public class BaseCustomActivity extends Activity implements AMapNaviListener {

    private static final String TAG = "BaseCustomActivity";

    /**
     * Assigned by subclasses and used in onResume, onPause and onDestroy without a null check.
     */
    protected TextureMapView mAMapNaviView;
    /**
     * Optional; destroyed in onDestroy only when a subclass has set it.
     */
    protected CarOverlay carOverlay;
    /**
     * Stays null if getInstance throws; onResume then logs instead of planning.
     */
    private AMapNavi mAMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getInstance can throw AMapException; it is printed and the listener is not added.
            mAMapNavi = AMapNavi.getInstance(getApplicationContext());
            mAMapNavi.addAMapNaviListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();

        // 每次回到界面都按最新的起点终点重新计算路线
        RouteConfig routeConfig = new RouteConfig(this);
        // Read fresh on each resume, so coordinates saved while away apply on return. Each list
        // holds one point.
        List<NaviLatLng> startList = Collections.singletonList(new NaviLatLng(routeConfig.getStartLat(), routeConfig.getStartLng()));
        List<NaviLatLng> endList = Collections.singletonList(new NaviLatLng(routeConfig.getEndLat(), routeConfig.getEndLng()));
        if (mAMapNavi != null) {
            Log.d(TAG, "开始计算路线: 起点=" + startList.get(0) + ", 终点=" + endList.get(0));
            // Passes no waypoints and strategy 0; the result arrives in onCalculateRouteSuccess or
            // onCalculateRouteFailure.
            mAMapNavi.calculateDriveRoute(startList, endList, null, 0);
        } else {
            Log.e(TAG, "mAMapNavi 为 null，无法计算路线");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Order of teardown: overlay, then map view, then stop navigation before destroying the
        // shared AMapNavi instance.
        if (carOverlay != null) {
            carOverlay.destroy();
        }
        mAMapNaviView.onDestroy();
        if (mAMapNavi != null) {
            mAMapNavi.stopNavi();
            AMapNavi.destroy();
        }
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
        Log.d(TAG, "路线计算成功，开始模拟导航");
        // Starts navigation right after each successful plan; because planning repeats on every
        // resume, so does the start.
        mAMapNavi.startNavi(2);
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult result) {
        // Logs -1 when no result object is supplied.
        Log.e(TAG, "路线计算失败: " + (result != null ? result.getErrorCode() : -1));
    }

    /**
     * Guidance, location and status callbacks from here on do nothing in this base class.
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onGetNavigationText(String text) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onArriveDestination() {
    }

    /**
     * The int-based route callbacks do nothing; only the AMapCalcRouteResult overloads above act
     * on route results.
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int index) {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onGpsSignalWeak(boolean weak) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] infos) {
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status) {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {
    }

    /**
     * Junction, lane and facility display callbacks are left empty, so this base class draws none
     * of them.
     */
    @Override
    public void showCross(AMapNaviCross cross) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showModeCross(AMapModelCross cross) {
    }

    @Override
    public void hideModeCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] background, byte[] recommended) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo laneInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void notifyParallelRoad(int type) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat stat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
    }

    @Override
    public void onPlayRing(int type) {
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData data) {
    }
}
