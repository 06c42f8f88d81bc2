/*
 * Shows a list of daily forecasts passed in through the fragment arguments. onCreateView inflates
 * the layout and calls setupViews, which binds the views, makes the toolbar the host's action bar,
 * loads a banner, reads the days and location data from the arguments, copies the days into items
 * and hands items to a WeatherDetailsAdapter in daily mode. The adapter gets the unit and
 * time-format flags when it is built, so onUnitsChanged and onLocationChanged replace it with a
 * new one over the same items.
 */
package com.elvivan.weather.forecast.hourly.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.adapter.WeatherDetailsAdapter;
import com.elvivan.weather.forecast.hourly.models.weather.DataDay;
import com.elvivan.weather.forecast.hourly.utils.BannerHelper;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;

import java.util.ArrayList;

public class
DayListFragment extends BaseWeatherFragment {

    private View rootView;
    private String timeZoneId;
    private String addressName;
    private Toolbar toolbar;
    private LinearLayout bannerLayout;
    private TextView addressView;
    private ListView dayListView;
    private WeatherDetailsAdapter adapter;
    /**
     * Object-typed copy of dataDays that the adapter holds; refreshItems refills this same
     * instance.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    private ArrayList<DataDay> dataDays = new ArrayList<>();
    private int offset = 0;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Shared static counter, bumped on every view creation, including re-creation of the view.
        WeatherConstants.dayListCounter++;
        setupViews();
        return rootView;
    }

    private void refreshItems() {
        items.clear();
        items.addAll(dataDays);
    }

    private void setupViews() {
        // The toolbar found here becomes the host's action bar with title and up arrow; the casts
        // below require the host to be an AppCompatActivity.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        dayListView = (ListView) rootView.findViewById(R.id.lvDay);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupBanner();
        // Arguments must be set and carry KEY_DAY. With no arguments getArguments returns null,
        // and without KEY_DAY dataDays becomes null and addAll fails in refreshItems. A missing
        // KEY_OFFSET gives 0.
        Bundle bundle = getArguments();
        dataDays = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        offset = bundle.getInt("KEY_OFFSET");
        timeZoneId = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressView.setText(addressName);
        // Must run before the adapter is built, because the adapter receives items.
        refreshItems();
        adapter = new WeatherDetailsAdapter(getActivity(), null, items, timeZoneId, offset, WeatherConstants.MODE_DAILY, isFahrenheitTemperature(), isKmDistance(), isTimeFormat12h());
        dayListView.setAdapter(adapter);
        // With no days the list is hidden and the main activity shows a fixed clear-day background
        // instead.
        if (items.size() == 0) {
            dayListView.setVisibility(View.GONE);
            mainActivity.setBackgroundRes(R.drawable.clear_day_bg);
        } else {
            dayListView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    public void setupBanner() {
        BannerHelper.loadBanner(bannerLayout, WeatherConstants.bannerAdId);
    }

    @Override
    public void onUnitsChanged() {
        super.onUnitsChanged();
        // Rebuilt rather than notified because the unit flags are fixed when the adapter is
        // constructed.
        adapter = new WeatherDetailsAdapter(getActivity(), null, items, timeZoneId, offset, WeatherConstants.MODE_DAILY, isFahrenheitTemperature(), isKmDistance(), isTimeFormat12h());
        dayListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLocationChanged() {
        super.onLocationChanged();
        adapter = new WeatherDetailsAdapter(getActivity(), null, items, timeZoneId, offset, WeatherConstants.MODE_DAILY, isFahrenheitTemperature(), isKmDistance(), isTimeFormat12h());
        dayListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
