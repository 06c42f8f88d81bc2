package com.elvivan.weather.forecast.hourly.weather;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of one kind of setting change; SettingEvent walks them.
 */
public class ListenerRegistry {

    final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Object listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public void reset() {
        listeners.clear();
    }
}
