/*
 * Each change reads the stored list, edits it in memory and writes all of it back through
 * PreferenceHelper.
 */
package com.elvivan.weather.forecast.hourly.database;

import android.content.Context;
import android.text.TextUtils;

import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

// The saved addresses, one Gson list under KEY_ADDRESS_LIST.
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";
    private static final Type LIST_TYPE = new TypeToken<ArrayList<Address>>() {
    }.getType();

    @SuppressWarnings("unchecked")
    public static ArrayList<Address> getAddressList(Context context) {
        return (ArrayList<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST, LIST_TYPE, context);
    }

    /**
     * Appends at the end with no check for an existing address with the same name.
     */
    public static void addDataBase(Context context, Address address) {
        ArrayList<Address> list = getAddressList(context);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(address);
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
    }

    /**
     * Removes only the first entry whose name equals the given one (two nulls count as equal) and
     * writes only when something was removed.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        ArrayList<Address> list = getAddressList(context);
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(formattedAddress, list.get(i).getFormatted_address())) {
                list.remove(i);
                PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
                return;
            }
        }
    }

    /**
     * Position is an index into this saved list, not into getAddressList, which puts the current
     * location first when auto-detect is on; out-of-range positions are ignored.
     */
    public static void removeDataBase(Context context, int position) {
        ArrayList<Address> list = getAddressList(context);
        if (list == null || position < 0 || position >= list.size()) {
            return;
        }
        list.remove(position);
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
    }
}
