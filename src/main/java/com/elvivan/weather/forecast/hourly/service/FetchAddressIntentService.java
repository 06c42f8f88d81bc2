/*
 * Reverse-geocodes a Location passed in the intent and sends a readable place name back through
 * the ResultReceiver from the same intent. It uses result code 0 for a name and 1 for "No address
 * found". A successful lookup is also saved to GeoPlaceStore under its latitude and longitude
 * rounded to four decimals. That store is the fallback when the Geocoder returns nothing or
 * throws. WeatherUtils.isShowFullAddress decides whether the full or the short name is sent.
 */
package com.elvivan.weather.forecast.hourly.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.elvivan.weather.forecast.hourly.utils.GeoPlaceStore;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    protected ResultReceiver receiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Address> addresses = null;
        if (intent != null) {
            try {
                Location location = intent.getParcelableExtra("com.elvivan.weather.forecast.hourly.LOCATION_DATA_EXTRA");
                try {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                    // sendResult writes to this receiver, so it has to be read before any result
                    // can be delivered.
                    this.receiver = intent.getParcelableExtra("com.elvivan.weather.forecast.hourly.RECEIVER");

                    try {
                        // Asks for at most one match. I/O or bad-coordinate errors leave addresses
                        // null, which routes to the cache.
                        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    } catch (IOException | IllegalArgumentException ignored) {
                    }

                    DecimalFormat df = new DecimalFormat("#.####");
                    if (addresses == null || addresses.size() == 0) {
                        // Falls back to the cached place; a failure here is retried once below
                        sendCachedAddress(location);
                    } else {
                        Address address = addresses.get(0);
                        ArrayList<String> addressFragments = new ArrayList();
                        ArrayList<String> shortAddressFragments = new ArrayList();

                        try {
                            // getMaxAddressLineIndex is -1 when there are no lines, so the loop
                            // adds nothing and both names end up empty.
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                addressFragments.add(address.getAddressLine(i));
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            // The short name keeps the last two lines. For the lines "12 Main St",
                            // "District 1", "City" it is "District 1, City"; with two or fewer
                            // lines it equals the full name.
                            if (addressFragments.size() > 2) {
                                shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                                shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
                            } else {
                                shortAddressFragments.addAll(addressFragments);
                            }

                            String full_address_name = TextUtils.join(", ", addressFragments);
                            String short_address_name = TextUtils.join(", ", shortAddressFragments);
                            if (!WeatherUtils.isShowFullAddress(this))
                                sendResult(0, short_address_name);
                            else
                                sendResult(0, full_address_name);

                            // Saved only after the result is sent, using the same four-decimal
                            // keys that sendCachedAddress builds, so a later lookup that rounds to
                            // the same values finds it.
                            GeoPlace place = new GeoPlace();
                            place.latitude = df.format(location.getLatitude());
                            place.longitude = df.format(location.getLongitude());
                            place.full_address_name = full_address_name;
                            place.short_address_name = short_address_name;
                            GeoPlaceStore.savePlace(this, place);
                        } catch (Exception ignored) {
                            try {
                                sendCachedAddress(location);
                            } catch (Exception ignored2) {
                            }
                        }
                    }
                } catch (Exception e) {
                    sendCachedAddress(location);
                }
            } catch (Exception e2) {

            }
        }
    }

    private void sendCachedAddress(Location location) {
        // The pattern "#.####" rounds to four decimals and drops trailing zeros, so 21.028511
        // becomes "21.0285" and 105.8 becomes "105.8". These strings must match the ones written
        // when the place was saved.
        DecimalFormat df = new DecimalFormat("#.####");
        GeoPlace place = GeoPlaceStore.getPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherUtils.isShowFullAddress(this))
                sendResult(0, place.short_address_name);
            else
                sendResult(0, place.full_address_name);
        } else {
            sendResult(1, "No address found");
        }
    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        // The receiver has to read the message under this same RESULT_DATA_KEY name.
        bundle.putString("com.elvivan.weather.forecast.hourly.RESULT_DATA_KEY", message);
        this.receiver.send(resultCode, bundle);
    }
}
