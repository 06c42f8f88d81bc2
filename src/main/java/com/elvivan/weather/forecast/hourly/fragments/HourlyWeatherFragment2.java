/*
 * Shows a ready list of hourly forecast rows handed in through its arguments, with no loading of
 * its own. When its view is created, it makes its own toolbar the activity's action bar with an up
 * arrow, fills the banner and builds the list adapter; MainActivity.closeDetails later restores
 * the home toolbar. Changes to units, location and time format rebuild the adapter with the
 * current settings.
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
import com.elvivan.weather.forecast.hourly.models.weather.DataHour;
import com.elvivan.weather.forecast.hourly.utils.BannerHelper;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;

import java.util.ArrayList;

/**
 * The hourly twin of DayListFragment: every hour of the home page's forecast in a detail list.
 */
public class HourlyWeatherFragment2 extends BaseWeatherFragment {

    private View rootView;
    private String timeZoneId;
    private ListView hourListView;
    /**
     * Object-typed because the adapter takes a mixed list; filled from the KEY_HOURLY argument.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    private int offset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        // The host must be an AppCompatActivity, since the context is cast to one to install this
        // toolbar.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        hourListView = (ListView) rootView.findViewById(R.id.lvHour);
        // The data arrives complete in the arguments, so the progress bar is hidden at once.
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_hourly_time)).setText(R.string.title_hourly_weather);
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BannerHelper.loadBanner((LinearLayout) rootView.findViewById(R.id.ll_banner_bottom), WeatherConstants.bannerAdId);
        // Arguments are required: KEY_HOURLY must hold an ArrayList of DataHour, while a missing
        // KEY_OFFSET reads as 0.
        Bundle bundle = getArguments();
        // Cleared first because the field outlives the view; a recreated view would otherwise list
        // each hour twice.
        items.clear();
        items.addAll((ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY"));
        offset = bundle.getInt("KEY_OFFSET");
        timeZoneId = bundle.getString("KEY_TIMEZONE");
        ((TextView) rootView.findViewById(R.id.tv_address_name)).setText(bundle.getString("KEY_ADDRESS_NAME"));
        showHours();
    }

    private void showHours() {
        // A new adapter is built each time, so changed settings from BaseWeatherFragment take
        // effect in every row.
        WeatherDetailsAdapter adapter = new WeatherDetailsAdapter(getActivity(), items, null, timeZoneId, offset, WeatherConstants.MODE_HOURLY, isFahrenheitTemperature(), isKmDistance(), isTimeFormat12h());
        hourListView.setAdapter(adapter);
    }

    @Override
    public void onUnitsChanged() {
        super.onUnitsChanged();
        showHours();
    }

    @Override
    public void onLocationChanged() {
        super.onLocationChanged();
        showHours();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        showHours();
    }
}
