// Stand-in for the AMap search SDK (com.amap.api.services.poisearch.PoiSearch), a map service that
// can't be had here: it searches the places of the data file com/amap/api/services/places.json (on
// the class path, from stubs/sdk) for those whose name or address holds the keyword, in the city
// when one is given. The listener gets them on the main thread, with the code 1000 (success).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads and filters the place file on the caller's thread inside searchPOIAsyn, and posts only the
 * listener call, which always carries SUCCESS. A file that is missing or can't be parsed throws
 * IllegalStateException to the caller. AMap's own searchPOIAsyn searches off the calling thread
 * and reports failures to the listener as an error code.
 */
public class PoiSearch {
    public static final int SUCCESS = 1000;

    public static class Query {
        private final String keyword;
        private final String city;

        public Query(String keyword, String city) {
            this.keyword = keyword;
            this.city = city;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(search());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(result, SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> found = new ArrayList<>();
        String keyword = query.keyword == null ? "" : query.keyword;
        try (InputStream in = PoiSearch.class.getResourceAsStream("/com/amap/api/services/places.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray places = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                String title = place.getString("title");
                String address = place.getString("address");
                if ((title.contains(keyword) || address.contains(keyword))
                        && (TextUtils.isEmpty(query.city) || place.getString("city").equals(query.city))) {
                    found.add(new PoiItem(place.getString("id"), title, address, place.getString("province"),
                            place.getString("city"), place.getString("district"),
                            new LatLonPoint(place.getDouble("lat"), place.getDouble("lng"))));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("places.json can't be read", e);
        }
        return found;
    }
}
