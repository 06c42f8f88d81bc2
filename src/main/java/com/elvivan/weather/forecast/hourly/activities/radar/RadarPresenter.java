/*
 * Tracks the saved address list and the index of the selected address, turning that address into
 * coordinates and a key, and builds the radar URL from the stored radar type, those coordinates
 * and the unit settings. Each public action reloads the list from ApplicationModules, moves the
 * index, then calls showCurrentAddress, which refreshes the radar and reports the address to the
 * attached RadarView. Stepping through addresses wraps around at both ends.
 */
package com.elvivan.weather.forecast.hourly.activities.radar;

import android.content.Context;

import com.elvivan.weather.forecast.hourly.base.BasePresenter;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.AppSettings;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.utils.radar.RadarTypeProvider;

import java.util.ArrayList;
import java.util.List;

public class RadarPresenter extends BasePresenter<RadarView> {

	private AppSettings settings;
	private List<Address> addresses = new ArrayList<Address>();
	private String currentKey = "";
	private double latitude = 0.0, longitude = 0.0;
	private int addressIndex = 0;
	private String temperatureUnit = "", speedUnit = "";
	private Context context;

	public RadarPresenter(Context context, String currentKey) {
		this.currentKey = currentKey;
		this.context = context;
	}

	@Override
	public void detachView() {
		super.detachView();
	}

	/**
	 * Reloads units first, which also pushes them to the view, then passes the current
	 * coordinates; before any address is chosen they are 0.0, 0.0.
	 */
	public void refreshRadar() {
		loadUnitSettings();
		String radarUrl = RadarTypeProvider.getRadarUrl(PreferenceHelper.getRadarType(context), latitude, longitude, settings);
		if (getView() != null) {
			getView().loadRadarUrl(radarUrl);
		}
	}

	public void selectAddressByLocation() {
		loadUnitSettings();
		loadAddressList();
		if (addresses == null) {
			return;
		}
		// With no starting key the first address is shown; otherwise the address whose built id
		// matches the key is shown, and if none matches nothing is shown.
		if (currentKey.isEmpty()) {
			addressIndex = 0;
			showCurrentAddress();
		} else {
			for (int i = 0; i < addresses.size(); i++) {
				Address address = addresses.get(i);
				if (address != null) {
					// An address whose geometry cannot be read is skipped and the search goes on.
					try {
						String key = WeatherUtils.buildAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
						if (key.equals(currentKey)) {
							addressIndex = i;
							showCurrentAddress();
							break;
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public void loadAddressList() {
		addresses = ApplicationModules.getAddressList(context);
		if (getView() != null) {
			if (addresses != null) {
				// Arrows are shown only for two or more addresses; a null list leaves their
				// visibility unchanged.
				if (addresses.size() > 1) {
					getView().setNavigationVisible(true);
				} else {
					getView().setNavigationVisible(false);
				}
			}
		}
	}

	public void showCurrentAddress() {
		try {
			if (!addresses.isEmpty()) {
				// Clamps an index past the end to the last address, for example index 5 with 3
				// addresses becomes 2. Any failure in this method is ignored.
				if (addressIndex >= addresses.size()) {
					addressIndex = addresses.size() - 1;
				}
				addresses = ApplicationModules.getAddressList(context);
				Address addressObj = addresses.get(addressIndex);
				latitude = addressObj.getGeometry().getLocation().getLat();
				longitude = addressObj.getGeometry().getLocation().getLng();
				// The key is rebuilt from the chosen coordinates, so later lookups use the current
				// address.
				currentKey = WeatherUtils.buildAddressId(latitude, longitude);
				refreshRadar();
				if (getView() != null) {
					getView().onAddressChanged(addressObj);
				}
			}
		} catch (Exception e) {
		}
	}

	public String getFirstAddressName() {
		addresses = ApplicationModules.getAddressList(context);
		return (!addresses.isEmpty() ? addresses.get(0).getFormatted_address() : "");
	}

	public void selectAddressByName(String formattedAddress) {
		loadAddressList();
		if (addresses == null || formattedAddress == null) {
			return;
		}
		if (getView() != null) {
			for (int i = 0; i < addresses.size(); i++) {
				// If no name matches, addressIndex stays as it was and that address is shown
				// again.
				if (addresses.get(i).getFormatted_address().equals(formattedAddress)) {
					addressIndex = i;
					break;
				}
			}
			showCurrentAddress();
		}
	}

	public void nextAddress() {
		addresses = ApplicationModules.getAddressList(context);
		if (addresses == null || addresses.isEmpty()) {
			return;
		}
		if (getView() != null) {
			// Wraps forward: with 3 addresses, index 2 goes to 0.
			if (addressIndex < addresses.size() - 1) {
				addressIndex++;
			} else {
				addressIndex = 0;
			}
			showCurrentAddress();
		}
	}

	public void previousAddress() {
		addresses = ApplicationModules.getAddressList(context);
		if (addresses == null || addresses.isEmpty()) {
			return;
		}
		if (getView() != null) {
			// Wraps backward: with 3 addresses, index 0 goes to 2.
			if (addressIndex > 0) {
				addressIndex--;
			} else {
				addressIndex = addresses.size() - 1;
			}
			showCurrentAddress();
		}

	}

	private void loadUnitSettings() {
		// The preference is a string; anything other than "true", ignoring case, selects Celsius,
		// and likewise Mph for speed.
		if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
			temperatureUnit = "F";
		} else {
			temperatureUnit = "C";
		}
		if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context))) {
			speedUnit = "Kmh";
		} else {
			speedUnit = "Mph";
		}
		settings = new AppSettings(temperatureUnit, speedUnit);
		if (getView() != null) {
			getView().showSettings(settings);
		}
	}

}
