// Stand-in for the AMap navigation SDK's AMapNaviCross: an empty type, named only in listener signatures.
package com.amap.api.navi.model;

public class AMapNaviCross {
}
