/*
 * Hides the soft keyboard when a touch ends outside the focused view after an EditText had focus,
 * forwards activity results to every attached support fragment, and turns the back key into a
 * guarded finish. The last activity created or resumed is kept in a static field. The network
 * callbacks are empty so subclasses override only the ones they need.
 */
package com.elvivan.weather.forecast.hourly.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvivan.weather.forecast.hourly.network.RequestListener;
import com.elvivan.weather.forecast.hourly.network.RequestType;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener,RequestListener {
    /**
     * Overwritten in onCreate and onResume, so it holds whichever activity reached either most
     * recently; nothing here clears it.
     */
    private static BaseActivity instance;
    /**
     * Set by finishOnce to block a second finish; onStop sets it back to false.
     */
    private boolean finishRequested = false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before and after dispatch, so the keyboard check runs only if an EditText
        // had focus when the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        View w = getCurrentFocus();
        if ( v instanceof EditText && w != null) {
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Moves the raw screen point into w's parent coordinates for comparison with
            // getLeft/getRight. Example: w on screen at x 100, left 20, right 220, touch at raw x
            // 350 gives 350+20-100 = 270, at or past 220, so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {
                try{
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e){

                }
            }
        }
        return ret;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null means the superclass restores no saved state, such as earlier fragments.
        super.onCreate(null);
        instance=this;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f != null)
                        f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }catch (Exception e){

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        instance=this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        finishRequested = false;
    }

    @Override
    public void onError(RequestType requestType, int responseCode, String errorData) {
    }

    @Override
    public void onSuccess(RequestType requestType, String result, String serviceNameURL) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtnValue;
        switch(keyCode)
        {
            // Back is consumed without calling super; the activity closes through finishOnce
            // instead.
            case KeyEvent.KEYCODE_BACK:
                rtnValue = false;
                this.finishOnce();
                break;
            default:
                rtnValue = super.onKeyDown(keyCode, event);
                break;
        }


        return rtnValue;
    }
    public static BaseActivity getInstance()
    {
        return instance;
    }
    public Context getActivityContext()
    {
        return this;
    }
    /**
     * Synchronized flag check so repeated back presses call finish only once until onStop resets
     * the flag.
     */
    protected synchronized void finishOnce() {
        if (!finishRequested) {
            finishRequested = true;
            super.finish();
        }
    }
}
