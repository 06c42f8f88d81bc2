/*
 * Turns the device's current position into a saved address and tells the rest of the app when it
 * changes. Starting the service connects a Play services location client. Once connected, the
 * client asks for a single high-accuracy fix. Each fix is stored in lastLocation and handed to
 * FetchAddressIntentService together with resultReceiver. A usable reply is saved as the current
 * Address. An empty or failed reply falls back to an HTTP geocode request that onSuccess parses.
 * Success and failure both end in the same service broadcast, so listeners must re-read the saved
 * address.
 */
package com.elvivan.weather.forecast.hourly.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.elvivan.weather.forecast.hourly.utils.GeoPlaceStore;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.GeoPlace;
import com.elvivan.weather.forecast.hourly.models.address.AddressLocation;
import com.elvivan.weather.forecast.hourly.models.address.Components;
import com.elvivan.weather.forecast.hourly.models.address.CurrentLocation;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.location.Geometry;
import com.elvivan.weather.forecast.hourly.network.ApiRequestHelper;
import com.elvivan.weather.forecast.hourly.network.RequestListener;
import com.elvivan.weather.forecast.hourly.network.RequestType;
import com.elvivan.weather.forecast.hourly.network.UrlBuilder;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationService extends Service implements
        Response.ErrorListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource.OnLocationChangedListener,
        RequestListener {

    /**
     * Set by fetchAddress and cleared only when the result receiver answers. If the client
     * reconnects while a lookup is still pending, onConnected repeats the lookup for lastLocation.
     */
    protected boolean fetchingAddress = false;
    private GoogleApiClient apiClient;
    /**
     * Most recent non-null fix. Both address paths read its coordinates when their result arrives,
     * so it must be set before any lookup can succeed.
     */
    protected Location lastLocation;
    private LocationResultReceiver resultReceiver;
    private Context context;

    /**
     * Reacts to any location provider change. When GPS is on, the client is reconnected to get a
     * fresh fix. When GPS is off, the address of the last fix, if there is one, is looked up
     * again.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                refreshLocation();
            } else {
                retryFetch();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The Handler is created on the service's main thread, so onReceiveResult runs on that
        // thread as well.
        resultReceiver = new LocationResultReceiver(new Handler());
        buildApiClient();

        // Registered once per service instance and unregistered in onDestroy, which keeps the pair
        // balanced.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Leaves apiClient null when Play services report anything other than SUCCESS, which turns
     * refreshLocation into a no-op. If building the client throws, the service broadcast is sent
     * instead, so listeners are not left waiting.
     */
    protected synchronized void buildApiClient() {
        try {
            GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
            int googlePlayReturn = googleAvailability.isGooglePlayServicesAvailable(context);
            if (googlePlayReturn == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        }
    }

    /**
     * Disconnecting first forces onConnected to run again. Every call therefore produces a new
     * location request, even when the client was already connected.
     */
    private void refreshLocation() {
        disconnectGoogleApi();

        if (apiClient == null) {
            buildApiClient();
        }

        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnectGoogleApi() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, not only the first, triggers a fresh connect and so a new fix.
        refreshLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
        disconnectGoogleApi();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The request needs both location permissions; without them no fix is asked for. A pending
        // address lookup still resumes from lastLocation either way.
        if (context != null) {
            try {
                if (hasLocationPermission(context)) {
                    LocationRequest request = LocationRequest.create();
                    request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    // setNumUpdates(1) ends the request after the first fix. The intervals only
                    // bound how soon that single fix may arrive, with 1 second as the fastest.
                    request.setInterval(10000); // Update location every 10 second
                    request.setFastestInterval(1000);
                    request.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            apiClient,
                            request,
                            this);
                } else {
                    DebugLog.loge("Location permission not granted");
                }

                if (fetchingAddress) {
                    fetchAddress();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Returns true only when both fine and coarse location are granted; if either is missing,
     * onConnected skips the request.
     */
    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int permissionState =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionState2 =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED &&
                permissionState2 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting re-enters onConnected, which issues a new single-fix request.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure is reported through the same broadcast as success, and the intent carries no
        // extras.
        disconnectGoogleApi();
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so once lastLocation is set it always holds a real position.
        if (location != null) {
            lastLocation = location;
            fetchAddress(); }
    }

    /**
     * With no earlier fix there is nothing to look up, so nothing happens.
     */
    private void retryFetch() {
        if (lastLocation != null) {
            fetchAddress();
        }
    }

    public boolean isGpsEnabled() {
        boolean gpsEnable = false;
        try {
            // Any failure, including a missing LocationManager, is reported as GPS disabled.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        return gpsEnable;
    }

    // =================================================================================
    // START - FETCH ADDRESS LAT LNG
    // =================================================================================

    private void requestAddress(double lat, double lng) {
        // With no network, no request is made and no broadcast is sent, so listeners hear nothing
        // for this lookup.
        try {
            if (WeatherUtils.isNetworkAvailable(this)) {
                // The reply comes back through onSuccess or onError tagged ADDRESS_DETAILS. The
                // coordinates stored afterwards are re-read from lastLocation, not taken from lat
                // and lng.
                new ApiRequestHelper().getRequestWithCallback(UrlBuilder.buildGeocodeUrl(lat, lng), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notifyLocationUpdated();
    }

    @Override
    public void onSuccess(RequestType type, String jsonResponse, String dataKey) {

        // Only the first geocode result is used. Its full formatted address is replaced by the
        // short region form unless the full-address setting is on. The place is also stored in
        // GeoPlaceStore with both address forms and coordinates rounded by "#.####", so 48.8584123
        // becomes "48.8584". An exception partway through is swallowed after whatever steps
        // already ran.
        if (type == RequestType.ADDRESS_DETAILS) {
            if (jsonResponse != null && !jsonResponse.isEmpty()) {
                CurrentLocation userPlace = parseLocation(jsonResponse);

                if (userPlace != null && !userPlace.getResults().isEmpty()) {
                    try {
                        String addressFull = userPlace.getResults().get(0).getFormatted_address();
                        String addressShort = formatAddress(userPlace.getResults().get(0));
                        if (!WeatherUtils.isShowFullAddress(context)) {
                            addressFull = addressShort;
                        }
                        Address currentAddress = new Address();
                        Geometry currentGeometry = new Geometry(new com.elvivan.weather.forecast.hourly.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        currentAddress.setFormatted_address(addressFull);
                        currentAddress.setGeometry(currentGeometry);

                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);

                        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                        refreshOngoingNotification();

                        WeatherUtils.notifyAddressListChanged(context);

                        DecimalFormat df = new DecimalFormat("#.####");
                        GeoPlace place = new GeoPlace();
                        place.latitude = df.format(lastLocation.getLatitude());
                        place.longitude = df.format(lastLocation.getLongitude());
                        place.full_address_name = addressFull;
                        place.short_address_name = addressShort;
                        GeoPlaceStore.savePlace(this, place);
                    } catch (Exception e) {}
                } else {
                    // An empty result list still sends the broadcast so listeners stop waiting. A
                    // null or empty response body sends nothing.
                    sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                }
            }
        }
    }

    /**
     * Builds a region-and-country label from the components typed administrative_area_level_1 and
     * country; for example "Ontario" then "Canada" gives "Ontario, Canada". When neither type is
     * present the result is an empty string. If reading the components throws, for instance on a
     * null list, the full formatted address is returned instead.
     */
    private String formatAddress(AddressLocation address) {
        if (address == null) {
            return "";
        }

        String addressFull;
        try {
            StringBuilder addressBuilder = new StringBuilder();
            ArrayList<Components> components = address.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    addressBuilder.append(components.get(i).long_name);
                }
                if (components.get(i).types.contains("country")) {
                    addressBuilder.append(addressBuilder.length() > 0 ? ", " : "").append(components.get(i).long_name);
                }
            }
            addressFull = addressBuilder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            addressFull = address.getFormatted_address();
        }

        return addressFull;
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMessage) {
        // Errors for other request types are ignored here.
        if (type == RequestType.ADDRESS_DETAILS) {
            notifyLocationUpdated();
        }

    }

    private void notifyLocationUpdated() {
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    /**
     * Returns null on any parse failure, and onSuccess treats null the same as an empty result
     * list.
     */
    private CurrentLocation parseLocation(String jsonStringResponse) {
        CurrentLocation responseObject = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObjectResponse = gson.fromJson(jsonStringResponse, JsonObject.class);
            Type type = new TypeToken<CurrentLocation>() {
            }.getType();
            responseObject = gson.fromJson(jsonObjectResponse, type);
        } catch (Exception e) {
        }
        return responseObject;
    }

    /**
     * The flag marks a lookup in flight until LocationResultReceiver clears it.
     */
    public void fetchAddress() {
        fetchingAddress = true;
        startFetchService();
    }

    /**
     * Passes resultReceiver and the current lastLocation as extras. The receiver below reads the
     * reply's result code and the address string stored under RESULT_DATA_KEY.
     */
    protected void startFetchService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.elvivan.weather.forecast.hourly.RECEIVER", resultReceiver);
            intent.putExtra("com.elvivan.weather.forecast.hourly.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The alarm is rescheduled only when the ongoing-notification preference is true; the
     * address-changed notice is sent in every case.
     */
    public void refreshOngoingNotification() {
        WeatherUtils.notifyAddressListChanged(this);
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleNotificationService();
        }

    }

    private void scheduleNotificationService() {
        Intent notifIntent = new Intent(this, NotificationService.class);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for
        // NotificationService before the repeating alarm is set with the new one.
        PendingIntent pendingIntentNotification = PendingIntent.getService(this, 0, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is the current time, and the service is also started directly so the
        // notification updates without waiting for the alarm.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntentNotification);
        startService(new Intent(this, NotificationService.class));
    }

    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared before anything else, so even a reply that is dropped ends the pending
            // state.
            fetchingAddress = false;
            String addressFull = resultData.getString("com.elvivan.weather.forecast.hourly.RESULT_DATA_KEY");

            // Replies are dropped while no fix is known. A result code of 0 with a non-empty
            // address is saved directly. A 0 with an empty address, or any other code, falls back
            // to the HTTP geocode request, whose outcome arrives in onSuccess.
            if (lastLocation != null) {
                if (resultCode == 0) {
                    if (addressFull != null && !addressFull.isEmpty()) {
                        Address currentAddress = new Address();
                        currentAddress.setFormatted_address(addressFull);
                        currentAddress.setGeometry(new Geometry(new com.elvivan.weather.forecast.hourly.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);

                        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                        refreshOngoingNotification();
                    } else {
                        requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + addressFull);
                    requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }
// =================================================================================
// END - FETCH ADDRESS LAT LNG
// =================================================================================


}
