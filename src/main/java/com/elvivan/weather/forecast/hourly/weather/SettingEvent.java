/*
 * Delivers one setting change to every listener in a ListenerRegistry, choosing the callback by
 * the setting's key and by the interfaces each listener implements. A listener that implements
 * several matching interfaces gets each of their callbacks in turn. Listeners that implement none
 * are skipped, and so are all listeners when the key matches no case.
 */
package com.elvivan.weather.forecast.hourly.weather;

/**
 * A setting change, told to the listeners of one registry.
 */
public class SettingEvent {

    private final ListenerRegistry registry;
    // The preference key of the setting: KEY_FAHRENHEIT_TEMPERATURE, KEY_KM_DISTANCE or KEY_FORMAT_TIME_12H.
    private final String key;

    /**
     * Package-private: WeatherConstants builds one event per setting over its shared registries.
     */
    SettingEvent(ListenerRegistry registry, String key) {
        this.registry = registry;
        this.key = key;
    }

    public void notifyChanged() {
        // The loop walks a snapshot of the copy-on-write list, so a callback that adds or removes
        // listeners does not disturb it.
        for (Object listener : registry.listeners) {
            // A null key throws NullPointerException here, as any switch on a String does.
            switch (key) {
                case "KEY_FAHRENHEIT_TEMPERATURE":
                    if (listener instanceof com.elvivan.weather.forecast.hourly.weather.events.touch.TouchListener) {
                        ((com.elvivan.weather.forecast.hourly.weather.events.touch.TouchListener) listener).onUnitsChanged();
                    }
                    if (listener instanceof com.elvivan.weather.forecast.hourly.weather.listeners.touch.TouchListener) {
                        ((com.elvivan.weather.forecast.hourly.weather.listeners.touch.TouchListener) listener).onTouchChanged();
                    }
                    break;
                case "KEY_KM_DISTANCE":
                    if (listener instanceof com.elvivan.weather.forecast.hourly.weather.events.location.LocationChangeListener) {
                        ((com.elvivan.weather.forecast.hourly.weather.events.location.LocationChangeListener) listener).onLocationChanged();
                    }
                    if (listener instanceof com.elvivan.weather.forecast.hourly.weather.listeners.location.LocationChangeListener) {
                        ((com.elvivan.weather.forecast.hourly.weather.listeners.location.LocationChangeListener) listener).onLocationChanged();
                    }
                    break;
                // A time format change reaches two different touch interfaces, one in the events
                // package and one in the listener package.
                case "KEY_FORMAT_TIME_12H":
                    if (listener instanceof com.elvivan.weather.forecast.hourly.weather.events.touch.TouchListener) {
                        ((com.elvivan.weather.forecast.hourly.weather.events.touch.TouchListener) listener).onTimeFormatChanged();
                    }
                    if (listener instanceof com.elvivan.weather.forecast.hourly.weather.listener.touch.TouchListener) {
                        ((com.elvivan.weather.forecast.hourly.weather.listener.touch.TouchListener) listener).refreshTime();
                    }
                    break;
            }
        }
    }
}
