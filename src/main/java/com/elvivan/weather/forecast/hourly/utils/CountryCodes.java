package com.elvivan.weather.forecast.hourly.utils;

/**
 * ISO 3166 alpha-2 codes of the countries that use °F and miles.
 */
public class CountryCodes {

    public static final String[] fahrenheitCountries = {"US", "BS", "BZ", "KY", "PW", "LR", "FM", "MH"};

    public static final String[] mileCountries = {"US", "GB", "LR", "MM"};
}
