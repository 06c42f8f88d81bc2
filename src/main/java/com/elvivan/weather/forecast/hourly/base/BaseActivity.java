/*
 * Common base for the app's activities. It hides the soft keyboard when a touch ends outside a
 * focused text field, creates a loading dialog, forwards activity results to fragments, and
 * subscribes to the shared touch and location event sources. Registration in onCreate is paired
 * with removal in onDestroy, which also dismisses and releases both dialogs. Subclasses override
 * the empty callbacks to react to events.
 */
package com.elvivan.weather.forecast.hourly.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.elvivan.weather.forecast.hourly.weather.listeners.location.LocationChangeListener;
import com.elvivan.weather.forecast.hourly.weather.listeners.touch.TouchListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements BaseMvpView, TouchListener,
        LocationChangeListener {

    private ProgressDialog progressDialog;
    private MaterialDialog loadingDialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // Focus is read before and after normal dispatch because the touch itself may move focus.
        // The check runs only when an EditText held focus at the start.
        boolean ret = super.dispatchTouchEvent(ev);

        // Hide the keyboard when a touch ends outside the focused EditText
        View w = getCurrentFocus();
        if (v instanceof EditText && w != null) {
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates. For
            // example, a view at screen x 100 with left 20 and a touch at raw x 50 gives x = -30,
            // which is left of 20 and so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                // Failures here, such as there being no focused window view, are swallowed so the
                // touch does not crash, and the dispatch result is still returned.
                try {
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLoadingDialog();
        WeatherConstants.touchEvents.addListener(this);
        WeatherConstants.locationEvents.addListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-null fragment receives the result before the activity's own handling,
        // whichever fragment started the request.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for (Fragment fragment : list) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void setupLoadingDialog() {
        this.loadingDialog = WeatherUtils.createLoadingDialog(this);
    }

    /**
     * Called by BaseFrameView when it is built with this activity as its context; it does nothing
     * by default.
     */
    public void onBaseActivityReady() {

    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    public Context getActivityContext() {
        return this;
    }


    @Override
    public void onLocationChanged() {
    }

    @Override
    public void onTouchChanged() {
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissLoadingDialog();
        loadingDialog = null;
        progressDialog = null;
        // Removed here, before super.onDestroy, so the activity is no longer registered with the
        // shared event sources it joined in onCreate.
        WeatherConstants.touchEvents.removeListener(this);
        WeatherConstants.locationEvents.removeListener(this);
        super.onDestroy();
    }
}
