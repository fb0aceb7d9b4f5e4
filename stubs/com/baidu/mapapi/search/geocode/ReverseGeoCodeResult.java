// Stand-in for the Baidu reverse-geocoding result: address, nearby places and city.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 反地理编码结果. 查不到时地址为 null.
 */
public class ReverseGeoCodeResult {
    private final String mAddress;
    private final List<PoiInfo> mPoiList;
    private final AddressComponent mAddressDetail;

    ReverseGeoCodeResult(String address, List<PoiInfo> poiList, AddressComponent addressDetail) {
        mAddress = address;
        mPoiList = poiList;
        mAddressDetail = addressDetail;
    }

    public String getAddress() {
        return mAddress;
    }

    public List<PoiInfo> getPoiList() {
        return mPoiList;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    /**
     * Only province and city are kept here, while Baidu's AddressComponent also carries district,
     * street and street number.
     */
    public static class AddressComponent {
        public String province;
        public String city;
    }
}
