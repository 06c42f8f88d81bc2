/*
 * Keeps app data as Gson JSON in preferences through PreferenceHelper: the address list shown on
 * the home pager, a map of earlier search results, and weather caches keyed by coordinates.
 * getAddressList is static; the other methods are reached through the single instance returned by
 * getInstants. searchLocal filters the stored search map and hands its matches back on the main
 * thread.
 */
package com.elvivan.weather.forecast.hourly.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.location.Geometry;
import com.elvivan.weather.forecast.hourly.models.location.Location;
import com.elvivan.weather.forecast.hourly.models.search.SearchAddress;
import com.elvivan.weather.forecast.hourly.models.search.SearchAddressEntity;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ApplicationModules {
    private static final String KEY_SEARCH_ADDRESS = "KEY_SEARCH_ADDRESS";
    private static final String WEATHER_PREFIX = "WEATHER_";
    private static final String HOURLY_PREFIX = "HOURLY_";
    /**
     * The TypeToken keeps the generic types, so Gson rebuilds a LinkedHashMap whose values are
     * SearchAddress objects rather than plain maps.
     */
    private static final Type SEARCH_MAP_TYPE = new TypeToken<LinkedHashMap<String, SearchAddress>>() {
    }.getType();
    private static final ApplicationModules instance = new ApplicationModules();

    public interface SearchLocalListener {
        void onSuccess(String queryName, List<Address> addressList);
    }

    public static ApplicationModules getInstants() {
        return instance;
    }

    // The current location first (when auto-detect is on), then the saved addresses.
    public static List<Address> getAddressList(Context context) {
        List<Address> list = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
            if (current == null) {
                current = new Address();
            }
            current.isCurrentAddress = true;
            list.add(current);
        }
        // Null when nothing is saved yet or the stored JSON cannot be read.
        List<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            list.addAll(saved);
        }
        return list;
    }

    /**
     * Matches names that contain the trimmed, lower-cased query in the default locale, so a null
     * or blank query matches every name; " Par " finds "Paris". The filtering runs on the calling
     * thread, but the listener always runs later on the main thread, even when called from it.
     */
    public void searchLocal(Context context, final String query, final SearchLocalListener listener) {
        String text = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        final List<Address> found = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (SearchAddress searchAddress : getSearchMap(context).values()) {
            if (searchAddress == null || searchAddress.results == null) {
                continue;
            }
            for (SearchAddressEntity entity : searchAddress.results) {
                String name = entity.address_name;
                // names.add returns false for a name seen before, so each name appears once, taken
                // from the first entry that has it.
                if (name == null || !name.toLowerCase(Locale.getDefault()).contains(text) || !names.add(name)) {
                    continue;
                }
                Address address = new Address();
                address.setFormatted_address(name);
                address.setGeometry(new Geometry(new Location(entity.latitude, entity.longitude)));
                found.add(address);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(query, found);
            }
        });
    }

    /**
     * Reads, changes and rewrites the whole map; an existing key is replaced and keeps its place
     * in the map's order.
     */
    public void saveAddressSearched(Context context, SearchAddress searchAddress) {
        LinkedHashMap<String, SearchAddress> map = getSearchMap(context);
        map.put(searchAddress.key, searchAddress);
        PreferenceHelper.saveObjectSPR(map, KEY_SEARCH_ADDRESS, context);
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, SearchAddress> getSearchMap(Context context) {
        LinkedHashMap<String, SearchAddress> map = (LinkedHashMap<String, SearchAddress>)
                PreferenceHelper.getObjectSPR(KEY_SEARCH_ADDRESS, SEARCH_MAP_TYPE, context);
        // A missing or unreadable map counts as empty.
        return map == null ? new LinkedHashMap<String, SearchAddress>() : map;
    }

    // Weather cache, key "lat,lng".
    public WeatherEntity getWeatherData(Context context, Object lat, Object lng) {
        return getWeatherData(context, String.valueOf(lat) + "," + String.valueOf(lng));
    }

    public WeatherEntity getWeatherData(Context context, String key) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR(WEATHER_PREFIX + key, WeatherEntity.class, context);
    }

    public void saveWeatherData(Context context, Object lat, Object lng, WeatherEntity weatherEntity) {
        saveWeatherData(context, String.valueOf(lat) + "," + String.valueOf(lng), weatherEntity);
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, WEATHER_PREFIX + key, context);
    }

    /**
     * Finds an entry stored by saveHourlyWeatherData only when its dateCode was written as
     * lat,lng,timeSec with the same number formatting used here.
     */
    public WeatherEntity getHourlyWeatherData(Context context, double lat, double lng, long timeSec) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR(HOURLY_PREFIX + lat + "," + lng + "," + timeSec, WeatherEntity.class, context);
    }

    public void saveHourlyWeatherData(Context context, String dateCode, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, HOURLY_PREFIX + dateCode, context);
    }
}
