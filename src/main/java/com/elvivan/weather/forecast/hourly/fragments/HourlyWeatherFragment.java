/*
 * Shows the hourly forecast for one place and time, using the arguments that newInstance packs.
 * onCreate reads those arguments, and onCreateView builds the views and calls loadWeather. That
 * method uses cached data when it exists, warns when there is no network, and otherwise asks
 * WeatherRequester, whose reply comes back through onSuccess or onError. showWeather turns a
 * WeatherEntity into the list adapter, and onSuccess saves each freshly parsed entity to the
 * cache.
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
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.models.weather.DataHour;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.network.RequestType;
import com.elvivan.weather.forecast.hourly.network.WeatherRequester;
import com.elvivan.weather.forecast.hourly.utils.BannerHelper;
import com.elvivan.weather.forecast.hourly.utils.TimeFormatter;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends BaseWeatherFragment {
    private WeatherDetailsAdapter adapter;
    /**
     * The adapter receives this same list, which is cleared and refilled on each showWeather
     * rather than replaced.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();

    private String addressName;
    private double latitude;
    private double longitude;
    private WeatherRequester weatherRequest;
    private String timeZone;
    /**
     * Held in milliseconds; if the offset cannot be parsed, the previous value stays, starting
     * from 0.
     */
    private int timeOffset = 0;
    /**
     * Held in seconds, since it is multiplied by 1000 before being formatted.
     */
    private long time;

    private View rootView;
    private View progressBar;
    private TextView timeText;
    private ListView listView;
    private Toolbar toolbar;
    private TextView addressText;

    private LinearLayout bannerLayout;
    /**
     * Makes the date in the title get added only by the first successful showWeather.
     */
    private boolean titleSet = false;

    // Factory method
    public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        // These keys must match the ones onCreate reads back.
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field stays unset, including addressName and weatherRequest, and
        // onCreateView then falls back to the base view.
        if (getArguments() == null || !getArguments().containsKey("address_name"))
            return;
        addressName = getArguments().getString("address_name");
        timeZone = getArguments().getString("timeZone");
        latitude = getArguments().getDouble("latitude");
        longitude = getArguments().getDouble("longitude");
        time = getArguments().getLong("time");
        weatherRequest = new WeatherRequester(this);
        DebugLog.loge("address_name: " + addressName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (addressName != null) {
            // initViews must run before loadWeather, because loadWeather hides progressBar, which
            // initViews looks up.
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            loadWeather();
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        setupBanner();
        // The spinner stays visible until a cache hit, the offline warning, onSuccess or onError
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        // The casts that follow require getContext to return an AppCompatActivity, or they throw
        // ClassCastException.
        timeText.setText(getContext().getString(R.string.title_hourly_weather));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void loadWeather() {
        // The cache is looked up by latitude, longitude and time.
        WeatherEntity entity = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), latitude, longitude, time);
        if (entity != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(entity);
        } else {
            // With no cache and no network, only a toast is shown and no request is sent.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            } else {
                // The result arrives later in onSuccess or onError.
                weatherRequest.requestWeatherHourly(latitude, longitude, time);
            }
        }
    }

    public void setupBanner() {
        BannerHelper.loadBanner(bannerLayout, WeatherConstants.bannerAdId);
    }

    private void setHourlyItems(List<DataHour> value) {
        // A null list leaves the items already shown in place.
        if (value != null) {
            hourlyItems.clear();
            hourlyItems.addAll(value);
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity == null)
            return;
        try {
            // Offset is given in hours; convert to milliseconds
            timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException ex) {

        }
        // Later refreshes keep the title that was set first.
        if (!titleSet) {
            timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + TimeFormatter.formatDate(time * 1000, timeOffset, getContext()));
            titleSet = true;
        }
        setHourlyItems(weatherEntity.getHourly().getData());
        timeZone = weatherEntity.getTimezone();
        // A new adapter is built on each call, reading the unit and 12h preferences at that
        // moment.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null, weatherEntity.getTimezone(), timeOffset, WeatherConstants.MODE_HOURLY, isFahrenheitTemperature(), isKmDistance(), isTimeFormat12h());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // An empty forecast hides the list and falls back to the clear-day background.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.setBackgroundRes(R.drawable.clear_day_bg);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String dateCode) {
        super.onSuccess(requestType, response, dateCode);
        progressBar.setVisibility(View.GONE);
        // Other request types only hide the spinner.
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequest.setRequesting(false);
            WeatherEntity data = WeatherUtils.parseWeatherEntity(response);
            if (data != null) {
                try {
                    // An entity without a currently block is neither shown nor saved.
                    if (data.getCurrently() != null) {
                        showWeather(data);
                        // The entity is saved only when showWeather did not throw, and it is
                        // stored under the request's dateCode.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), dateCode, data);
                    }
                } catch (Exception ex) {
                    // The exception is logged and swallowed, and the spinner is already hidden.
                    DebugLog.loge(ex);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        super.onError(requestType, code, message);
        // An error only hides the spinner, so whatever the list showed before stays on screen.
        progressBar.setVisibility(View.GONE);
    }


}
