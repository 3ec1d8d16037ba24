// Stand-in for the AMap navigation SDK's AMapNavi (navigation engine backed by AMap's route
// servers). It computes a straight great-circle route between the start and end points and, in
// emulated navigation, moves along it at the emulator speed once a second. Every listener call
// is made on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    /** startNavi type of emulated navigation. */
    private static final int EMULATOR = 2;
    /** Route error codes: start or end missing; a coordinate out of range; start and end together. */
    private static final int ERROR_NO_POINT = 2;
    private static final int ERROR_INVALID_COORDINATE = 3;
    private static final int ERROR_SAME_POINT = 4;
    /** AMap icon types: go straight, destination. */
    private static final int ICON_STRAIGHT = 9;
    private static final int ICON_DESTINATION = 15;

    private static final double EARTH_RADIUS = 6371000.0;
    private static final long TICK_MS = 1000;
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final NaviSetting naviSetting = new NaviSetting();
    private int emulatorSpeed = 60; // km/h
    private NaviLatLng routeStart;
    private NaviLatLng routeEnd;
    private double routeLength; // metres
    private double travelled;
    private final Runnable tick = this::tick;

    /** Navigation settings (only the camera broadcast switch; there is no voice here). */
    public static class NaviSetting {
        public void setMonitorCameraEnabled(boolean enabled) {
        }
    }

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException("context is null");
        }
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stopNavi();
            instance.listeners.clear();
            instance = null;
        }
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setEmulatorNaviSpeed(int speed) {
        emulatorSpeed = speed;
    }

    public NaviSetting getNaviSetting() {
        return naviSetting;
    }

    public void setUseInnerVoice(boolean use) {
    }

    /** Only the first start and end point count; way points and strategy are not used. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, int strategy) {
        stopNavi();
        routeStart = null;
        routeEnd = null;
        NaviLatLng start = from == null || from.isEmpty() ? null : from.get(0);
        NaviLatLng end = to == null || to.isEmpty() ? null : to.get(0);
        int error = 0;
        if (start == null || end == null) {
            error = ERROR_NO_POINT;
        } else if (!valid(start) || !valid(end)) {
            error = ERROR_INVALID_COORDINATE;
        } else if (distance(start, end) < 1) {
            error = ERROR_SAME_POINT;
        }
        final AMapCalcRouteResult result = new AMapCalcRouteResult(error);
        if (error != 0) {
            post(l -> l.onCalculateRouteFailure(result));
            return false;
        }
        routeStart = start;
        routeEnd = end;
        routeLength = distance(start, end);
        post(l -> l.onCalculateRouteSuccess(result));
        return true;
    }

    /** Only emulated navigation (type 2) runs here: there is no GPS. */
    public boolean startNavi(int type) {
        if (type != EMULATOR || routeStart == null) {
            return false;
        }
        stopNavi();
        travelled = 0;
        post(l -> l.onStartNavi(type));
        handler.postDelayed(tick, TICK_MS);
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacks(tick);
    }

    private void tick() {
        double speed = emulatorSpeed / 3.6; // m/s
        travelled = Math.min(routeLength, travelled + speed * TICK_MS / 1000.0);
        double f = travelled / routeLength;
        NaviLatLng at = f >= 1 ? routeEnd : interpolate(routeStart, routeEnd, f);
        double remaining = routeLength - travelled;
        boolean arrived = remaining <= 0;
        final AMapNaviLocation location = new AMapNaviLocation(at,
                (float) bearing(arrived ? routeStart : at, routeEnd));
        int left = (int) Math.round(remaining);
        final NaviInfo info = new NaviInfo(left, left, (int) Math.round(remaining / speed),
                arrived ? ICON_DESTINATION : ICON_STRAIGHT, "", "");
        post(l -> l.onLocationChange(location));
        post(l -> l.onNaviInfoUpdate(info));
        if (arrived) {
            post(AMapNaviListener::onArriveDestination);
            post(AMapNaviListener::onEndEmulatorNavi);
        } else {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private interface Call {
        void on(AMapNaviListener listener);
    }

    private void post(Call call) {
        handler.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                call.on(l);
            }
        });
    }

    private static boolean valid(NaviLatLng p) {
        return p.getLatitude() >= -90 && p.getLatitude() <= 90
                && p.getLongitude() >= -180 && p.getLongitude() <= 180;
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(NaviLatLng a, NaviLatLng b) {
        double p1 = Math.toRadians(a.getLatitude());
        double p2 = Math.toRadians(b.getLatitude());
        double dp = p2 - p1;
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Initial bearing from a to b, degrees clockwise from north in [0, 360). */
    private static double bearing(NaviLatLng a, NaviLatLng b) {
        double p1 = Math.toRadians(a.getLatitude());
        double p2 = Math.toRadians(b.getLatitude());
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The point at fraction f of the great circle from a to b. */
    private static NaviLatLng interpolate(NaviLatLng a, NaviLatLng b, double f) {
        double p1 = Math.toRadians(a.getLatitude()), l1 = Math.toRadians(a.getLongitude());
        double p2 = Math.toRadians(b.getLatitude()), l2 = Math.toRadians(b.getLongitude());
        double d = distance(a, b) / EARTH_RADIUS;
        double ka = Math.sin((1 - f) * d) / Math.sin(d);
        double kb = Math.sin(f * d) / Math.sin(d);
        double x = ka * Math.cos(p1) * Math.cos(l1) + kb * Math.cos(p2) * Math.cos(l2);
        double y = ka * Math.cos(p1) * Math.sin(l1) + kb * Math.cos(p2) * Math.sin(l2);
        double z = ka * Math.sin(p1) + kb * Math.sin(p2);
        return new NaviLatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))),
                Math.toDegrees(Math.atan2(y, x)));
    }
}
