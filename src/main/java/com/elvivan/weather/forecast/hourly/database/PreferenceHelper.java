/*
 * Wraps one private SharedPreferences file; objects go through Gson JSON, and a missing key reads
 * as an empty string, false or null depending on the getter. Writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.elvivan.weather.forecast.hourly.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

// Every value is stored as a String, so boolean and string reads of one key agree.
public class PreferenceHelper {
    private static final String PREFS_NAME = "com.elvivan.weather.forecast.hourly.PREFS";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringKey(String key, Context context) {
        return getPreferences(context).getString(key, "");
    }

    public static void saveStringSPR(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Boolean.parseBoolean ignores case, so "true" or "TRUE" gives true; a missing key, an empty
     * value or any other text gives false.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        return Boolean.parseBoolean(getStringKey(key, context));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    /**
     * Stored as decimal text, so 7 becomes "7".
     */
    public static void saveIntSPR(String key, int value, Context context) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    /**
     * Returns null for a missing or empty value and for JSON that Gson cannot turn into the given
     * type; the exception is swallowed, and callers cast the result.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = getStringKey(key, context);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        // Saving null removes the key, so the next getObjectSPR returns null.
        if (value == null) {
            getPreferences(context).edit().remove(key).apply();
        } else {
            saveStringSPR(key, new Gson().toJson(value), context);
        }
    }

    public static String getRadarType(Context context) {
        return getStringKey(KEY_RADAR_TYPE, context);
    }

    public static void setRadarType(Context context, String type) {
        saveStringSPR(KEY_RADAR_TYPE, type, context);
    }
}
