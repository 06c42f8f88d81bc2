/*
 * Application class that keeps the process-wide state the network code relies on: a static
 * reference to itself, a count of started activities and one Volley request queue built on first
 * use. Android calls onCreate before it creates the app's activities, services and receivers.
 * UrlBuilder reads its base URL through getInstance, which returns null until onCreate has run.
 */
package com.elvivan.weather.forecast.hourly.network;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    /**
     * Goes up on each activity start and down on each stop, so it drops back to 0 only when the
     * last started activity stops.
     */
    private static int startedActivities;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static boolean isAppActive() {
        return startedActivities > 0;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use with the application context, so it holds no activity,
        // and later calls reuse the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets Volley's cancelAll(tag) cancel this request together with any others that
        // share the tag.
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
