// Stand-in for the AMap search library (not served): only the members this app calls; searches a small POI data file.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the places in the classpath resource {@code /amap-pois.json} by keyword,
 * optionally within a circle, and returns one page of them.
 */
public class PoiSearch {

    private static final String DATA_FILE = "/amap-pois.json";
    private static final double EARTH_RADIUS_METRES = 6371000.0;

    private static List<Entry> entries;

    private final Query query;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Matches the keyword against the titles and keyword lists in the bundled data file and
     * ignores context, type and city, unlike AMap, which asks its online service; an empty keyword
     * matches every entry, and a missing or unreadable file raises AMapException.
     */
    public PoiResult searchPOI() throws AMapException {
        String keyword = query == null || query.getKeyword() == null ? "" : query.getKeyword().trim();
        List<PoiItem> matches = new ArrayList<>();
        for (Entry entry : load()) {
            if (!matches(entry, keyword)) {
                continue;
            }
            if (bound != null && bound.getCenter() != null
                    && distance(bound.getCenter(), entry.latitude, entry.longitude) > bound.getRadius()) {
                continue;
            }
            matches.add(new PoiItem(entry.title, new LatLonPoint(entry.latitude, entry.longitude)));
        }

        int size = query == null ? Query.DEFAULT_PAGE_SIZE : query.getPageSize();
        int page = query == null ? 0 : query.getPageNum();
        int from = Math.max(0, page - 1) * size;
        int to = Math.min(matches.size(), from + size);
        ArrayList<PoiItem> pageItems = new ArrayList<>();
        for (int i = from; i < to; i++) {
            pageItems.add(matches.get(i));
        }
        return new PoiResult(pageItems);
    }

    private static boolean matches(Entry entry, String keyword) {
        if (entry.title.contains(keyword)) {
            return true;
        }
        for (String word : entry.keywords) {
            if (word.contains(keyword) || (!word.isEmpty() && keyword.contains(word))) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(LatLonPoint center, double latitude, double longitude) {
        double lat1 = Math.toRadians(center.getLatitude());
        double lat2 = Math.toRadians(latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(longitude - center.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static synchronized List<Entry> load() throws AMapException {
        if (entries != null) {
            return entries;
        }
        InputStream in = PoiSearch.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new AMapException("POI data file not found: " + DATA_FILE);
        }
        List<Entry> loaded = new ArrayList<>();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            JSONArray array = JSON.parseArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                List<String> keywords = new ArrayList<>();
                JSONArray words = item.getJSONArray("keywords");
                if (words != null) {
                    for (int k = 0; k < words.size(); k++) {
                        String word = words.getString(k);
                        if (word != null) {
                            keywords.add(word);
                        }
                    }
                }
                String title = item.getString("title");
                loaded.add(new Entry(title == null ? "" : title, item.getDoubleValue("latitude"),
                        item.getDoubleValue("longitude"), keywords));
            }
        } catch (IOException | RuntimeException e) {
            throw new AMapException("POI data file unreadable: " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
        entries = loaded;
        return entries;
    }

    private static final class Entry {
        final String title;
        final double latitude;
        final double longitude;
        final List<String> keywords;

        Entry(String title, double latitude, double longitude, List<String> keywords) {
            this.title = title;
            this.latitude = latitude;
            this.longitude = longitude;
            this.keywords = keywords;
        }
    }

    public static class Query {

        static final int DEFAULT_PAGE_SIZE = 20;

        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = DEFAULT_PAGE_SIZE;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getType() {
            return type;
        }

        public String getCity() {
            return city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRadius() {
            return radiusInMeters;
        }
    }
}
