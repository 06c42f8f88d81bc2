/*
 * Keeps home-screen widgets current from the background. Two triggers redraw every widget: a clock
 * broadcast each minute and a handler message every 30 minutes. An explicit start carrying
 * WIDGET_REFRESH refreshes a single place. refreshWidget either reuses recent cached weather or
 * requests hourly data tagged with a "lat,lon" string. The onSuccess and onError callbacks then
 * store the data, update the shared WidgetStateStore and redraw. An IP-location reply builds a
 * current address, saves it and passes it back into refreshWidget.
 */
package com.elvivan.weather.forecast.hourly.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.utils.LockScreenManager;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.LocationNetwork;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.location.Geometry;
import com.elvivan.weather.forecast.hourly.models.location.Location;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.network.LocationDetector;
import com.elvivan.weather.forecast.hourly.network.RequestListener;
import com.elvivan.weather.forecast.hourly.network.RequestType;
import com.elvivan.weather.forecast.hourly.network.WeatherRequester;
import com.elvivan.weather.forecast.hourly.widgets.WidgetStateStore;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends Service implements Handler.Callback, RequestListener {
    /**
     * Set to the service itself in onCreate. The clock receiver, the refresh handler and the
     * delayed runnables all draw widgets through it.
     */
    private Context context;
    private LocationDetector locationDetector;
    private WeatherRequester weatherRequest;
    public WidgetService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        locationDetector=new LocationDetector(this);
        weatherRequest = new WeatherRequester(this);
        // 1800000 ms is 30 minutes. handleMessage re-arms the same delay, so the redraw repeats
        // for as long as the service lives.
        scheduleRefresh(1800000L);
        try {
            // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in
            // code, which is why it is registered here.
            registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null && intent.getExtras()!=null){
            try {
                Bundle b = intent.getExtras();
                if (b.containsKey("WIDGET_REFRESH")) {
                    // If ADDRESS_ENTITY is missing, this gives null and the log call throws. The
                    // catch logs the error and nothing is refreshed.
                    Address address = (Address) b.getSerializable("ADDRESS_ENTITY");
                    DebugLog.logd("WIDGET_REFRESH MANUAL: "+address.getFormatted_address());
                    refreshWidget(address);
                }
            }catch (Exception e){
                DebugLog.loge(e);
            }

        }

        // The value from super tells the system how to restart the service if it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        cancelRefresh();
        try {
            // Unregistering a receiver that never registered throws. The exception is swallowed so
            // that shutdown can finish.
            unregisterReceiver(clockReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void refreshWidget(final Address address) {
        boolean isConnected= UtilsLib.isNetworkConnect(context);
        // Stays true if the PowerManager query throws, so a failed check does not block the
        // refresh.
        boolean isInteractive=true;
        if(!isConnected) return;
        if(address==null) return;
        DebugLog.logd("address_id: "+address.getFormatted_address());
        try {
            PowerManager pm= (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isInteractive=pm.isInteractive();
            }else{
                isInteractive=pm.isScreenOn();
            }
        }catch (Exception e){}


        // With the screen off nothing is fetched, although the timed and clock redraws keep
        // running.
        if(!isInteractive) return;
        // A current-location entry without coordinates starts location detection, plus
        // LocationService if permission allows, instead of a weather request.
        if(address.isCurrentAddress && address.getGeometry()==null){
            locationDetector.detectLocation(context);
          if(LockScreenManager.getInstance().hasLocationPermission(context)){
             Intent intent = new Intent(context, LocationService.class);
             context.startService(intent);
            }
        }else {
            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();
            WeatherEntity weatherEntity =ApplicationModules.getInstants().getWeatherData(context,lat,lon);
            // A coordinate of exactly 0 on either axis is treated as unknown, and the refresh
            // stops.
            if(lat != 0 && lon != 0) {
                // The cache is reused when it is under 30 minutes old. For example, data stamped
                // 20 minutes ago only triggers a redraw, while data 40 minutes old is requested
                // again.
                if(weatherEntity!=null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 1800000L) {
                    String idaddress= WeatherUtils.buildAddressId(lat,lon);
                    WidgetStateStore.clearWidgetForAddress(idaddress);
                    // The redraw runs one second after the widget state for this place is cleared.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeatherUtils.updateAllWidgets(context);
                        }
                    },1000);
                }else{
                    // For example, lat 21.0 and lon 105.8 give "21.0,105.8". This string is what
                    // the callbacks below receive as extraInfo and use as the key for stored data
                    // and widget state.
                    weatherRequest.setExtraInfo(""+lat+","+lon);
                    weatherRequest.getWeatherDataHourly(lat,lon,0);
                }
            }
        }
    }

    @Override
    public void onError(final RequestType type, int errorCode, String extraInfo) {
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            // Only places with nothing cached are marked as loading. Places with older data keep
            // showing it.
            if(ApplicationModules.getInstants().getWeatherData(context,extraInfo)==null){
                WidgetStateStore.loadingAddressIds.add(extraInfo);
            }
            WidgetStateStore.clearWidgetForAddress(extraInfo);
            // Unlike the success path, this redraws at once with no delay.
            WeatherUtils.updateAllWidgets(context);
        }
    }

    @Override
    public void onSuccess(final RequestType requestType, final String result,  final String extraInfo) {
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            WeatherEntity w = WeatherUtils.parseWeatherEntity(result);
            // A body that fails to parse changes nothing: no save, no redraw, and the loading mark
            // stays.
            if(w!=null){
                w.setUpdatedTime(System.currentTimeMillis());
                if(extraInfo != null){
                    // Saved under the "lat,lon" key set before the request. A null key skips the
                    // save, but the state is still cleared and the widgets redrawn.
                    ApplicationModules.getInstants().saveWeatherData(context,extraInfo,w);
                }
                WidgetStateStore.clearWidgetForAddress(extraInfo);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WeatherUtils.updateAllWidgets(context);
                    }
                }, 1000);
                // Clears the loading mark that onError may have set for this key.
                if(WidgetStateStore.loadingAddressIds.contains(extraInfo)){
                    WidgetStateStore.loadingAddressIds.remove(extraInfo);
                }
            }
        }else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            LocationNetwork ipLocation=parseLocation(result);
            Address address=new Address();
            address.isCurrentAddress=true;
            try {
                // A null result from parseLocation throws here. The catch then labels the address
                // with a string resource and leaves it without coordinates.
                address.setFormatted_address(ipLocation.getCity()+","+ipLocation.getCountry());
                address.setGeometry(new Geometry(new Location(ipLocation.getLatitude(),ipLocation.getLongitude())));
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS",context);
            }catch (Exception e){
                address.setFormatted_address(this.getString(R.string.txt_advertisement));
            }
            WeatherUtils.updateAllWidgets(context);
            // An address without coordinates returns to location detection in refreshWidget. One
            // with coordinates goes on to fetch weather.
            refreshWidget(address);
        }
    }
    private LocationNetwork parseLocation(String result){
        LocationNetwork locationDetect = null;
        // Returns null when the body is not valid JSON or does not fit LocationNetwork.
        try {
            Gson gson=new Gson();
            JsonObject jsonObject = gson.fromJson(result, JsonObject.class);
            locationDetect = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationDetect;
    }
    private BroadcastReceiver clockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logd("Refresh clock");
            // Uses the service's context field, not the context passed to the receiver.
            WeatherUtils.updateAllWidgets(WidgetService.this.context);
        }
    };

    private Handler refreshHandler;
    /**
     * The message id used to find and drop the queued refresh.
     */
    private final int refreshWhat=22;
    public void scheduleRefresh(long delay) {
        if (refreshHandler == null) {
            // Created on first use with this service as its callback, bound to the looper of the
            // calling thread.
            refreshHandler = new Handler(this);
        }
        // Removing any queued refresh first keeps at most one pending, so calling again only moves
        // the time later.
        refreshHandler.removeMessages(refreshWhat);
        Message msg = new Message();
        msg.what = refreshWhat;
        refreshHandler.sendMessageDelayed(msg, delay);
    }

    public void cancelRefresh() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(refreshWhat);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case refreshWhat:
                WeatherUtils.updateAllWidgets(WidgetService.this.context);
                // Re-arms only while context is set, which onCreate does.
                if (WidgetService.this.context != null) {
                    scheduleRefresh(1800000L);
                }
                break;

            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
