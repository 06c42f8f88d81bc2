/*
 * Base for frame-layout sub-views. When built with a BaseActivity context, it keeps that activity
 * and signals onBaseActivityReady; with any other context, getBaseActivity returns null.
 */
package com.elvivan.weather.forecast.hourly.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout implements ExtendedMvpView {
    /**
     * Set only in the constructor.
     */
    private BaseActivity baseActivity;

    public BaseFrameView(Context context) {
        super(context);
        attachActivity(context);
    }

    private void attachActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onBaseActivityReady();
        }
    }

    /**
     * get BaseActivity reference
     * @return Parent Activity
     */
    public BaseActivity getBaseActivity() {
        return this.baseActivity;
    }

    /**
     * Initialization view
     */
    protected abstract void setupView();

}
