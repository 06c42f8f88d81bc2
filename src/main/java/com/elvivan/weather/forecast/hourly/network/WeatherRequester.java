/*
 * Sends forecast requests through ApiRequestHelper and passes each answer on to the listener given
 * at construction. The URL in flight is kept in requestingUrl: it is set before sending and
 * cleared when that request answers, so asking for the same URL again before then is refused. The
 * extra text chosen for each request travels with it and comes back with the answer.
 */
package com.elvivan.weather.forecast.hourly.network;

// Fetches forecasts; asking again for one that is still on its way is refused with onError(type, -101, ...).
public class WeatherRequester {
    private final RequestListener listener;
    private RequestType type = RequestType.WEATHER_REQUEST;
    private String extraInfo;
    /**
     * Holds only the newest URL sent: starting B while A is in flight replaces A here, so a repeat
     * of A is then not refused.
     */
    private String requestingUrl;

    public WeatherRequester(RequestListener listener) {
        this.listener = listener;
    }

    public WeatherRequester(RequestType type, RequestListener listener) {
        this.type = type;
        this.listener = listener;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Only false has an effect: it clears the in-flight mark, so the same URL can be sent again
     * before its answer arrives.
     */
    public void setRequesting(boolean requesting) {
        if (!requesting) {
            requestingUrl = null;
        }
    }

    public void getWeatherData(double lat, double lng, int t) {
        request(UrlBuilder.getWeatherUrl(lat, lng), type, extraInfo);
    }

    public void getWeatherDataHourly(double lat, double lng, int t) {
        request(UrlBuilder.getWeatherUrl(lat, lng), type, extraInfo);
    }

    public void requestWeatherHourly(double lat, double lng, long timeSec) {
        // The extra names the place and time: lat 10.5, lng 20.25 and time 3600 give
        // "10.5,20.25,3600".
        request(UrlBuilder.getWeatherUrl(lat, lng, timeSec), RequestType.WEATHER_REQUEST_HOURLY, lat + "," + lng + "," + timeSec);
    }

    private void request(final String url, RequestType requestType, final String extra) {
        if (url.equals(requestingUrl)) {
            listener.onError(requestType, -101, extra != null ? extra : "");
            return;
        }
        requestingUrl = url;
        new ApiRequestHelper().getRequestWithData(url, url, false, new RequestListener() {
            @Override
            public void onSuccess(RequestType type, String response, String data) {
                done(url);
                listener.onSuccess(type, response, data);
            }

            @Override
            public void onError(RequestType type, int code, String message) {
                done(url);
                // the extra (an address key, or a day's place and date) tells the caller which request failed
                listener.onError(type, code, extra != null ? extra : message);
            }
        }, requestType, extra);
    }

    private void done(String url) {
        // The check stops a finished older request from clearing the mark of a newer request that
        // replaced it.
        if (url.equals(requestingUrl)) {
            requestingUrl = null;
        }
    }
}
