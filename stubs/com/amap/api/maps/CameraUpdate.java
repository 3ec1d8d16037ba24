// Stand-in for the AMap map SDK's CameraUpdate: a camera change; nothing is drawn here.
package com.amap.api.maps;

public class CameraUpdate {
}
