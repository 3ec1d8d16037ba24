// Stand-in for the AMap map SDK's BitmapDescriptor: the image of a marker; nothing draws it here.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
