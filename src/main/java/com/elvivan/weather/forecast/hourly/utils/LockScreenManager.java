/*
 * One shared instance holds the receiver for screen-on broadcasts: start registers it, stop
 * unregisters it, and isRunning tells whether it is registered. The class also reports whether the
 * phone-state and location permissions are granted.
 */
package com.elvivan.weather.forecast.hourly.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.elvivan.weather.forecast.hourly.service.ReceiverLockScreen;

/**
 * Holds the screen-on receiver that brings up the lock screen.
 */
public class LockScreenManager {

    private static LockScreenManager instance;
    private ReceiverLockScreen receiver;

    public static LockScreenManager getInstance() {
        if (instance == null) {
            // Created on the first call and kept for the life of the process.
            instance = new LockScreenManager();
        }
        return instance;
    }

    public boolean isRunning(Context context) {
        return receiver != null;
    }

    /**
     * Callers check isRunning first, as ServiceLockScreen does, because a second start would
     * replace the receiver in the field while the first one stays registered.
     */
    public void start(Context context) {
        receiver = new ReceiverLockScreen();
        // Registering on the application context ties the receiver to the process rather than to
        // the calling service.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public void stop(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            // Cleared after unregistering, so a second stop does nothing.
            receiver = null;
        }
    }

    public boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasLocationPermission(Context context) {
        // True only when both fine and coarse location are granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
