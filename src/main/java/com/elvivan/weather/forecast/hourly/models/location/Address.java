/*
 * Serializable address: a formatted name, a Geometry with coordinates, and two flags.
 */
package com.elvivan.weather.forecast.hourly.models.location;

import java.io.Serializable;

public class Address implements Serializable {
    /**
     * The name is the identity key: MainActivity.indexOf and Preference.removeAddressInDB match
     * addresses by it.
     */
    private String formatted_address;
    private Geometry geometry;
    /**
     * Set to true by ApplicationModules.getAddressList on the current-location entry.
     */
    public boolean isCurrentAddress;
    private boolean adView;

    public Address() {
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return adView;
    }
}
