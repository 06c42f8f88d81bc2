/*
 * Tracks which saved address each home-screen widget shows, storing the chosen address id and list
 * index per widget id through WidgetStateStore. selectAddress clamps a requested index into the
 * current list, saves the result and returns the address. nextAddress and previousAddress read the
 * stored index, step it with wrap-around, save it and then trigger a redraw of every widget.
 * getWeather passes the cached weather lookup for an address id straight to ApplicationModules.
 */
package com.elvivan.weather.forecast.hourly.widgets;

import android.content.Context;

import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressNavigator {

    public WeatherEntity getWeather(Context context, String addressId) {
        return ApplicationModules.getInstants().getWeatherData(context, addressId);
    }

    /**
     * Clamps selectedPos into the list range before saving, so a stale or missing index still
     * picks an address. With 3 addresses, -1 becomes 0 and 5 becomes 2. With an empty list it
     * stores an empty id and position 0 and returns null, which the provider treats as "show the
     * empty layout".
     */
    public Address selectAddress(Context context, int selectedPos, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        Address selectedAddress = null;
        if (!addresses.isEmpty()) {
            if (selectedPos < 0)
                selectedPos = 0;
            if (selectedPos >= addresses.size())
                selectedPos = addresses.size() - 1;
            selectedAddress = addresses.get(selectedPos);
            WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                    WeatherUtils.buildAddressId(selectedAddress), selectedPos);
        } else {
            WidgetStateStore.saveWidgetAddress(context, appWidgetId, "", 0);
        }

        return selectedAddress;
    }


    public void nextAddress(Context context, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int addressPosition = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + addressPosition);
        if (!addresses.isEmpty()) {
            // Wraps to the first address when at or past the last index, which also covers an
            // index left over from a longer list; size 3 and position 2 gives 0. A missing entry
            // (-1) falls to the else branch and also lands on index 0.
            if (addressPosition >= addresses.size() - 1) {
                Address addressEntity = addresses.get(0);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        WeatherUtils.buildAddressId(addressEntity), 0);
            } else {
                Address addressEntity = addresses.get(addressPosition + 1);
                String addressId = WeatherUtils.buildAddressId(addressEntity);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId, addressId, addressPosition + 1);
            }
        }
        // Runs even when the list is empty, so widgets still redraw and show the empty layout.
        WeatherUtils.updateAllWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStateStore.getWidgetAddressPosition(context, appWidgetId));

    }

    public void previousAddress(Context context, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int addressPosition = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + addressPosition);
        if (!addresses.isEmpty()) {
            // Position 0, a missing entry (-1) or an index beyond the end all wrap to the last
            // address. With size 3, position 0 gives 2 and position 5 also gives 2; otherwise the
            // index steps back by one.
            if (addressPosition <= 0 || addressPosition > addresses.size() - 1) {
                Address addressEntity = addresses.get(addresses.size() - 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        WeatherUtils.buildAddressId(addressEntity), addresses.size() - 1);
            } else {
                Address addressEntity = addresses.get(addressPosition - 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        WeatherUtils.buildAddressId(addressEntity), addressPosition - 1);
            }
        }
        WeatherUtils.updateAllWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStateStore.getWidgetAddressPosition(context, appWidgetId));
    }

}
