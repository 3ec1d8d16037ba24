// Stand-in for the AMap navigation SDK's AMapCalcRouteResult: the outcome of a route
// calculation (0 on success, else one of AMapNavi's ERROR_* codes).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;

    public AMapCalcRouteResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
