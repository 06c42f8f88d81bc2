/*
 * Every call reads the whole map back from preferences through PreferenceHelper, and each save
 * writes the whole map again.
 */
package com.elvivan.weather.forecast.hourly.utils;

import android.content.Context;

import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.GeoPlace;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Addresses found for coordinates, kept as one map keyed "latitude,longitude".
 */
public class GeoPlaceStore {

    private static final String KEY_GEO_PLACES = "KEY_GEO_PLACES";
    /**
     * The TypeToken keeps the full type HashMap<String, GeoPlace>, which a plain class literal
     * would lose to erasure.
     */
    private static final Type MAP_TYPE = new TypeToken<HashMap<String, GeoPlace>>() {
    }.getType();

    public static void savePlace(Context context, GeoPlace place) {
        HashMap<String, GeoPlace> places = readPlaces(context);
        // A place at the same coordinates replaces the one already stored under that key.
        places.put(place.latitude + "," + place.longitude, place);
        PreferenceHelper.saveObjectSPR(places, KEY_GEO_PLACES, context);
    }

    public static GeoPlace getPlace(Context context, String lat, String lng) {
        // The lookup matches text exactly, so lat and lng must be written just as savePlace wrote
        // them.
        return readPlaces(context).get(lat + "," + lng);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, GeoPlace> readPlaces(Context context) {
        HashMap<String, GeoPlace> places = (HashMap<String, GeoPlace>) PreferenceHelper.getObjectSPR(KEY_GEO_PLACES, MAP_TYPE, context);
        // When nothing is stored yet, an empty map is returned, so the first save starts a new
        // one.
        return places != null ? places : new HashMap<String, GeoPlace>();
    }
}
