// Not an AMap class: the place book the stand-in geocoders (Baidu GeoCoder, AMap GeocodeSearch) and
// the stand-in place search (AMap PoiSearch) answer from. No map data is served, so the only places
// known are those the app itself holds: places stored with channels, potlucks and moments in its
// object database, the device's last fix with its city, and the city list loaded from the server.
package com.amap.api.services.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalvinix.core.model.common.CityInfo;
import com.dalvinix.core.model.pair.Channel;
import com.dalvinix.core.model.pair.Image;
import com.dalvinix.core.model.pair.Moment;
import com.dalvinix.core.model.pair.Potluck;
import com.dalvinix.core.model.pair.Tag;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.db.ObjectDBOperator;
import com.dalvinix.pair.tool.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用自己保存的地点(国测局坐标 GCJ-02). 频道、聚会的 gps 是百度坐标, 动态里的商户和地点标签是高德坐标.
 */
public class KnownPlaces {
    /** 与已知地点相距不超过此距离(米)的点算作同一城市. */
    private static final double CITY_RADIUS = 50000;

    public static class Place {
        public final String name, address, cityCode;
        public final double latitude, longitude;

        Place(String name, String address, String cityCode, double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.cityCode = cityCode;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * 所有有名字和坐标的地点, 同名同坐标的只留一个. 未登录时为空.
     */
    public static List<Place> all() {
        Map<String, Place> places = new LinkedHashMap<String, Place>();
        ObjectDBOperator db = ObjectDBOperator.getInstance();
        if (db != null) {
            for (Channel c : db.getChannels()) {
                add(places, c.getSubject(), c.getAddress(), c.getCityCode(), c.getGps(), true);
            }
            for (Potluck p : db.getPotlucks()) {
                add(places, p.getLocation(), null, p.getCityCode(), p.getGps(), true);
            }
            for (Moment m : db.getMoments()) {
                if (m.getTrades() != null) {
                    for (Moment.Trade t : m.getTrades()) {
                        add(places, t.getName(), null, m.getCityCode(), t.getGps(), false);
                    }
                }
                if (m.getImages() != null) {
                    for (Image image : m.getImages()) {
                        for (Tag t : image.getTags() != null ? image.getTags() : Collections.<Tag>emptyList()) {
                            if ("place".equals(t.getType())) {
                                add(places, t.getTag(), t.getAddress(), m.getCityCode(), t.getGps(), false);
                            }
                        }
                    }
                }
            }
        }
        return new ArrayList<Place>(places.values());
    }

    /**
     * 距 (latitude, longitude) 不超过 radius 米的地点, 由近到远.
     */
    public static List<Place> near(final double latitude, final double longitude, double radius) {
        List<Place> result = new ArrayList<Place>();
        for (Place p : all()) {
            if (distance(p, latitude, longitude) <= radius) {
                result.add(p);
            }
        }
        Collections.sort(result, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
        return result;
    }

    /**
     * 离该点最近(且在城市范围内)的已知地点或本机上次定位所在城市的编码; 都没有时为 null.
     */
    public static String cityCodeAt(double latitude, double longitude) {
        List<Place> candidates = all();
        CityInfo city = AppCache.instance().getCityInfo();
        double[] me = parse(AppCache.instance().getGps(), true);
        if (city != null && me != null) {
            candidates.add(new Place(null, null, city.getCityCode(), me[0], me[1]));
        }
        String cityCode = null;
        double nearest = CITY_RADIUS;
        for (Place p : candidates) {
            double d = distance(p, latitude, longitude);
            if (!ToolUtils.isEmpty(p.cityCode) && d <= nearest) {
                nearest = d;
                cityCode = p.cityCode;
            }
        }
        return cityCode;
    }

    /**
     * 城市编码对应的城市名(服务器下发的城市列表或定位所得城市); 未知为 null.
     */
    public static String cityName(String cityCode) {
        if (cityCode == null) {
            return null;
        }
        List<CityInfo> cities = AppCache.instance().getCities();
        for (CityInfo c : cities != null ? cities : Collections.<CityInfo>emptyList()) {
            if (cityCode.equals(c.getCityCode())) {
                return c.getName();
            }
        }
        CityInfo located = AppCache.instance().getCityInfo();
        return located != null && cityCode.equals(located.getCityCode()) ? located.getName() : null;
    }

    /**
     * 城市名(带不带"市"均可)在服务器城市列表中的编码; 未知为 null.
     */
    public static String cityCode(String cityName) {
        List<CityInfo> cities = AppCache.instance().getCities();
        if (cityName == null || cities == null) {
            return null;
        }
        String name = cityName.endsWith("市") ? cityName.substring(0, cityName.length() - 1) : cityName;
        for (CityInfo c : cities) {
            if (c.getName() != null && (c.getName().equals(cityName) || c.getName().equals(name))) {
                return c.getCityCode();
            }
        }
        return null;
    }

    /**
     * 百度坐标 → 国测局坐标, 返回 {纬度, 经度}.
     */
    public static double[] fromBaidu(double latitude, double longitude) {
        return ToolUtils.offsetCoord(latitude, longitude);
    }

    private static double distance(Place p, double latitude, double longitude) {
        return DistanceUtil.getDistance(new LatLng(p.latitude, p.longitude), new LatLng(latitude, longitude));
    }

    /**
     * "经度,纬度" → {纬度, 经度}(GCJ-02); 格式不对时为 null.
     */
    private static double[] parse(String gps, boolean baidu) {
        String[] parts = gps == null ? new String[0] : gps.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double longitude = Double.parseDouble(parts[0].trim()), latitude = Double.parseDouble(parts[1].trim());
            return baidu ? fromBaidu(latitude, longitude) : new double[]{latitude, longitude};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void add(Map<String, Place> places, String name, String address, String cityCode, String gps, boolean baidu) {
        double[] point = parse(gps, baidu);
        if (!ToolUtils.isEmpty(name) && point != null) {
            places.put(name + "@" + point[0] + "," + point[1], new Place(name, address, cityCode, point[0], point[1]));
        }
    }
}
