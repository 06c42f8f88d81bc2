/*
 * Builds one-shot Volley GET requests that decode the body as UTF-8, skip Volley's cache and hand
 * the outcome to a caller-supplied callback or listener instead of returning it. Each public
 * method creates a StringRequest, optionally cancels queued requests carrying the same tag, and
 * then queues the new one on the application's shared request queue. Volley later calls the
 * success or error listener. Two methods report through ResponseCallback.onResult with a success
 * flag. The other two report through RequestListener with a RequestType and turn Volley error
 * classes into integer codes. Three of the four fix a five-second timeout with no retries.
 */
package com.elvivan.weather.forecast.hourly.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class ApiRequestHelper {
    /**
     * Passes the body to callback.onResult(true, ...) after WeatherUtils.processResponse, using an
     * empty string when processing yields null. On failure it passes the VolleyError object itself
     * with false. A null callback is allowed and simply drops the result.
     */
    public void getRequest(String url, final String tag, final boolean cancelPrevious, final ResponseCallback callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        response = WeatherUtils.processResponse(response);
                        DebugLog.logd("response: " + response);
                        if (callback != null) {
                            callback.onResult(true, response == null ? "" : response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);
                        if (callback != null) {
                            callback.onResult(false, error);
                        }
                    }
                }
        ) {
            // Decodes the raw bytes as UTF-8 regardless of any charset in the Content-Type header.
            // The stock StringRequest would otherwise use that header, so this keeps non-ASCII
            // replies read the same way every time.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        // Allows five seconds per attempt. With zero retries and a 0.0 backoff multiplier the
        // request is tried exactly once, so a slow server fails after about 5000 ms instead of
        // being resent.
        int socketTimeout = 5 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                0.0f);
        stringRequest.setRetryPolicy(policy);

        // Responses are not kept in Volley's cache, so every call goes to the network.
        stringRequest.setShouldCache(false);
        try {
            // Cancelling by the same tag first stops delivery to earlier requests queued under
            // that tag, so only the newest request's listeners report.
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            // Any exception while reaching the application or its queue is swallowed, and in that
            // case neither listener is ever called.
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e) {
        }

        // Logs when the request is queued, not when it completes.
        DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
    }

    /**
     * Sets up the request the same way as getRequest but reports through RequestListener with
     * requestType and an empty extra string. The processed body is forwarded as it is, without
     * getRequest's null-to-empty substitution.
     */
    public void getRequestWithCallback(String url, final String tag, final boolean cancelPrevious, final RequestListener listener, final RequestType requestType) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        response = WeatherUtils.processResponse(response);
                        DebugLog.logd("response: " + response);
                        if (listener != null) {
                            listener.onSuccess(requestType, response, "");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());

                        if (listener != null) {
                            // Maps the Volley error class to an integer code, and the order of
                            // checks matters. Volley's NoConnectionError is a subclass of
                            // NetworkError, so testing NetworkError first would report 102 instead
                            // of 201 for a missing connection. Any other type, such as a plain
                            // VolleyError, falls to 0, and every branch sends the same message
                            // text.
                            if (error instanceof TimeoutError) {
                                listener.onError(requestType, 408, "Network Error");
                            } else if (error instanceof NoConnectionError) {
                                listener.onError(requestType, 201, "Network Error");
                            } else if (error instanceof AuthFailureError) {
                                listener.onError(requestType, 401, "Network Error");
                            } else if (error instanceof ServerError) {
                                listener.onError(requestType, 100, "Network Error");
                            } else if (error instanceof NetworkError) {
                                listener.onError(requestType, 102, "Network Error");
                            } else if (error instanceof ParseError) {
                                listener.onError(requestType, 103, "Network Error");
                            } else {
                                listener.onError(requestType, 0, "Network Error");
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        int socketTimeout = 5 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                0.0f);
        stringRequest.setRetryPolicy(policy);

        stringRequest.setShouldCache(false);
        try {
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Works like getRequestWithCallback, except the caller's extra string is handed back to
     * onSuccess unchanged alongside the RequestType.
     */
    public void getRequestWithData(String url, final String tag, final boolean cancelPrevious, final RequestListener listener, final RequestType requestType, final String extra) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // processResponse runs separately for the log and for the listener, so the
                        // listener's copy is computed again from the raw body.
                        DebugLog.logd("response: " + WeatherUtils.processResponse(response));
                        if (listener != null) {
                            listener.onSuccess(requestType, WeatherUtils.processResponse(response), extra);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());
                        DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);

                        if (listener != null) {
                            // Uses the same error-to-code mapping as getRequestWithCallback, with
                            // NoConnectionError checked before its superclass NetworkError.
                            if (error instanceof TimeoutError) {
                                listener.onError(requestType, 408, "Network Error");
                            } else if (error instanceof NoConnectionError) {
                                listener.onError(requestType, 201, "Network Error");
                            } else if (error instanceof AuthFailureError) {
                                listener.onError(requestType, 401, "Network Error");
                            } else if (error instanceof ServerError) {
                                listener.onError(requestType, 100, "Network Error");
                            } else if (error instanceof NetworkError) {
                                listener.onError(requestType, 102, "Network Error");
                            } else if (error instanceof ParseError) {
                                listener.onError(requestType, 103, "Network Error");
                            } else {
                                listener.onError(requestType, 0, "Network Error");
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        int socketTimeout = 5 * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                0.0f);
        stringRequest.setRetryPolicy(policy);

        stringRequest.setShouldCache(false);
        try {
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
            // Logs only when queuing succeeded, because it sits inside the try.
            DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other three methods, this one passes the raw body without
     * WeatherUtils.processResponse and reports errors as String.valueOf(error) text. It sets no
     * retry policy, so the request keeps whatever timeout and retry count Volley gives a new
     * request.
     */
    public void getRequestWithContext(final Context context, String url, final String tag, final boolean cancelPrevious, final ResponseCallback callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            callback.onResult(true, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onResult(false, String.valueOf(error));
                        }
                    }
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ignored) {
                }
                return null;
            }
        };

        stringRequest.setShouldCache(false);
        try {
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);
        } catch (Exception e) {
        }
    }
}
