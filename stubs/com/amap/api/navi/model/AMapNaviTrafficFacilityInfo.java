// Stand-in for the AMap navigation SDK's AMapNaviTrafficFacilityInfo: an empty type, named only in listener signatures.
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
