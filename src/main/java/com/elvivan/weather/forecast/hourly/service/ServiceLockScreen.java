package com.elvivan.weather.forecast.hourly.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvivan.weather.forecast.hourly.utils.LockScreenManager;

/**
 * Runs while the lock screen is on and keeps ReceiverLockScreen registered for screen-on, which
 * reaches only receivers registered at run time.
 */
public class ServiceLockScreen extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (!LockScreenManager.getInstance().isRunning(this)) {
            LockScreenManager.getInstance().start(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LockScreenManager.getInstance().stop(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
