package com.dalvinix.pair.ui.activity;

import android.os.Bundle;

import com.dalvinix.pair.AppCache;

/**
 * 同城社区: the channels of the current city, i.e. the "locCity" category of the home recommend
 * page, listed like any category (CategoryChannelActivity) under the city's name.
 */
public class CityChannelActivity extends CategoryChannelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("category", "locCity");
        if (AppCache.instance().getCurCityInfo() != null) {
            getIntent().putExtra("title", AppCache.instance().getCurCityInfo().getName());
        }
        super.onCreate(savedInstanceState);
    }
}
