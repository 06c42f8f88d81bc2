/*
 * Callback told when the lock screen setting turns on or off, along with a source string.
 */
package com.elvivan.weather.forecast.hourly.weather;

public interface LockScreenListener {
    void onLockSettingChanged(boolean enabled, String source);
}
