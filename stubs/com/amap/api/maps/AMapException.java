// Stand-in for the AMap SDK's AMapException: thrown when the SDK cannot start.
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
