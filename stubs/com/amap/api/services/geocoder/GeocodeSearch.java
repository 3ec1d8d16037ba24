// Stand-in for the AMap search SDK's GeocodeSearch (geocoding on AMap's servers): looks a name up
// in the small place list shipped below and answers on the main thread. A place matches when its
// name contains the query or the query contains its name; the city is not used.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    /** Result code of a completed search (also when nothing was found). */
    private static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    // name, latitude, longitude
    private static final Object[][] PLACES = {
            {"中关村电子城C座", 39.982, 116.483},
            {"北京西单", 39.983456, 116.315495},
            {"天安门广场", 39.903, 116.391},
            {"北京南站", 39.865, 116.379},
            {"首都国际机场", 40.080, 116.603},
            {"上海外滩", 31.240, 121.490},
            {"广州塔", 23.106, 113.324},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        String name = query.getLocationName() == null ? "" : query.getLocationName().trim();
        final List<GeocodeAddress> found = new ArrayList<>();
        for (Object[] p : PLACES) {
            String placeName = (String) p[0];
            if (!name.isEmpty() && (placeName.contains(name) || name.contains(placeName))) {
                found.add(new GeocodeAddress(new LatLonPoint((Double) p[1], (Double) p[2])));
            }
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGeocodeSearched(new GeocodeResult(query, found), CODE_SUCCESS);
            }
        });
    }
}
