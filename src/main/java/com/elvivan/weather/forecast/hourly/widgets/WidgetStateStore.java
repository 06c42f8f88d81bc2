/*
 * Holds widget state in two places. A SharedPreference JSON string persists each widget id's
 * address id and list position, and static in-memory collections last only as long as the process.
 * saveWidgetAddress rewrites the whole JSON object to change one entry, while the getters return
 * "" or -1 when an entry is absent or unreadable. The in-memory map marks which widgets are
 * refreshing, and the public list holds address ids the provider treats as already loading.
 */
package com.elvivan.weather.forecast.hourly.widgets;

import android.content.Context;
import android.graphics.Bitmap;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStateStore {

    private static Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Maps a widget id to the address id it is refreshing; an empty string means not refreshing.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    public static List<String> loadingAddressIds = new ArrayList<>();

    /**
     * True only when the widget has an entry and that entry is non-empty.
     */
    public static boolean isWidgetRefreshing(int appWidgetId) {
        if (widgetAddressIds.containsKey(appWidgetId) && !widgetAddressIds.get(appWidgetId).isEmpty())
            return true;
        return false;
    }

    /**
     * Blanks the matching entries instead of removing them, which ends the refreshing state of
     * every widget showing this address.
     */
    public static void clearWidgetForAddress(String addressId) {
        for (int key : widgetAddressIds.keySet()) {
            if (widgetAddressIds.get(key).equals(addressId)) {
                widgetAddressIds.put(key, "");
            }
        }
    }

    public static void setWidgetAddressId(int appWidgetId, String addressId) {
        widgetAddressIds.put(appWidgetId, addressId);
    }


    /**
     * Resetting the JSON to "" is enough because every reader treats an empty string as "{}".
     */
    public static void clearStorage(Context context) {
        try {
            SharedPreference.setString(context, "com.elvivan.weather.forecast.hourly.WIDGET_APP_IDS", "");
            bitmapCache.clear();
            widgetAddressIds.clear();
        } catch (Exception ex) {
        }
    }

    // addressId is built from the address latitude and longitude
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int addressPosition) {
        // Failures are swallowed, so a failed write leaves the previously stored state in place.
        try {
            String json = SharedPreference.getString(context, "com.elvivan.weather.forecast.hourly.WIDGET_APP_IDS", "");
            // Resulting shape: {"42":{"address_id":"...","address_position":1}}, one object per
            // widget id, with other widgets' entries kept.
            if (json.isEmpty()) json = "{}";
            JSONObject widgets = new JSONObject(json);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("address_id", addressId);
            jsonObject.put("address_position", addressPosition);
            widgets.put(String.valueOf(appWidgetId), jsonObject);
            SharedPreference.setString(context, "com.elvivan.weather.forecast.hourly.WIDGET_APP_IDS", widgets.toString());
        } catch (Exception ex) {
        }
    }

    public static String getWidgetAddressId(Context context, int appWidgetId) {
        String addressId = "";
        try {
            String json = SharedPreference.getString(context, "com.elvivan.weather.forecast.hourly.WIDGET_APP_IDS", "");
            if (json.isEmpty()) json = "{}";
            JSONObject widgets = new JSONObject(json);
            // getJSONObject throws when this widget has no entry; the exception is logged and ""
            // is returned.
            JSONObject jsonObject = widgets.getJSONObject(String.valueOf(appWidgetId));
            addressId = jsonObject.getString("address_id");
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return addressId;
    }

    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        // -1 means no entry. selectAddress clamps it to 0, nextAddress moves to index 0 and
        // previousAddress wraps to the last address.
        int addressPosition = -1;
        try {
            String json = SharedPreference.getString(context, "com.elvivan.weather.forecast.hourly.WIDGET_APP_IDS", "");
            if (json.isEmpty()) json = "{}";
            JSONObject widgets = new JSONObject(json);
            JSONObject jsonObject = widgets.getJSONObject(String.valueOf(appWidgetId));
            addressPosition = jsonObject.getInt("address_position");
        } catch (Exception ex) {
        }
        return addressPosition;
    }

}
