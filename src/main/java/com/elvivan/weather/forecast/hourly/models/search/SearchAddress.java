/*
 * Serializable search result group: key is its map key in ApplicationModules.saveAddressSearched,
 * and searchLocal reads names and coordinates from results.
 */
package com.elvivan.weather.forecast.hourly.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key;
    public List<SearchAddressEntity> results;

    public SearchAddress() {
    }
}
