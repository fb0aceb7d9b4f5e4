// Stand-in for the AMap POI search. No map data is served, so it searches the places the app itself
// holds (see KnownPlaces): those in the query's city whose name or address contains the keyword
// (all of them for an empty keyword; the category code cannot be checked without map data), one
// page at a time. Nothing known gives an empty page.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.KnownPlaces;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * 地点搜索替身, 结果在主线程回调(rCode 0 为成功).
 */
public class PoiSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String mKeyword, mCity;
        private int mPageNum, mPageSize = 20;

        public Query(String keyword, String category, String city) {
            mKeyword = keyword;
            mCity = city;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }
    }

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> matches = new ArrayList<PoiItem>();
                for (KnownPlaces.Place p : KnownPlaces.all()) {
                    boolean inCity = TextUtils.isEmpty(mQuery.mCity) || mQuery.mCity.equals(p.cityCode);
                    boolean named = TextUtils.isEmpty(mQuery.mKeyword) || p.name.contains(mQuery.mKeyword)
                            || (p.address != null && p.address.contains(mQuery.mKeyword));
                    if (inCity && named) {
                        matches.add(new PoiItem(new LatLonPoint(p.latitude, p.longitude), p.name, p.address));
                    }
                }
                int from = Math.min(matches.size(), mQuery.mPageNum * mQuery.mPageSize);
                int to = Math.min(matches.size(), from + mQuery.mPageSize);
                if (mListener != null) {
                    mListener.onPoiSearched(new PoiResult(new ArrayList<PoiItem>(matches.subList(from, to))), 0);
                }
            }
        });
    }
}
