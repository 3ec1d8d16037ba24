// Stand-in for the AMap navigation SDK's NaviInfo: one guidance update (distances in metres,
// time in seconds, AMap icon type, road names).
package com.amap.api.navi.model;

/**
 * Unlike the SDK's NaviInfo, which reports more guidance values, this stub holds only these six,
 * fixed at construction.
 */
public class NaviInfo {
    private final int curStepRetainDistance;
    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final int iconType;
    private final String currentRoadName;
    private final String nextRoadName;

    public NaviInfo(int curStepRetainDistance, int pathRetainDistance, int pathRetainTime,
                    int iconType, String currentRoadName, String nextRoadName) {
        this.curStepRetainDistance = curStepRetainDistance;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.iconType = iconType;
        this.currentRoadName = currentRoadName;
        this.nextRoadName = nextRoadName;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public int getIconType() {
        return iconType;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }
}
