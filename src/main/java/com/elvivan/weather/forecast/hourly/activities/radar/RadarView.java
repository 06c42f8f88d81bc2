/*
 * Callbacks the presenter uses to drive the radar screen, combined with radar type and navigation
 * drawer listeners so one object can serve all of them.
 */
package com.elvivan.weather.forecast.hourly.activities.radar;

import com.elvivan.weather.forecast.hourly.base.MvpView;
import com.elvivan.weather.forecast.hourly.fragments.NavigationDrawerFragment2;
import com.elvivan.weather.forecast.hourly.models.AppSettings;
import com.elvivan.weather.forecast.hourly.models.location.Address;

public interface RadarView extends RadarTypeListener, MvpView, NavigationDrawerFragment2.NavigationListener {

	public void showSettings(AppSettings settings);

	public void onAddressChanged(Address address);

	public void loadRadarUrl(String url);

	public void setNavigationVisible(boolean visible);


}
