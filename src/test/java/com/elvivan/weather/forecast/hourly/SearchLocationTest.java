/*
 * Robolectric tests of the location search. Text typed into the search field is looked up and
 * fills a ListView with results, and tapping a row saves the address through Preference and
 * finishes the activity. The type helper sets the text, sleeps past the debounce, then polls until
 * the list holds the expected row count. The tap helper lays out the ListView's children and
 * clicks one row's layout. There is no setUp, so each test starts the server itself.
 */
package com.elvivan.weather.forecast.hourly;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvivan.weather.forecast.hourly.activities.MyLocationActivity;
import com.elvivan.weather.forecast.hourly.activities.SearchLocationActivity;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.models.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {
    private static final String TORONTO = "Toronto, Ontario, Canada";
    /**
     * The second test saves this exact name and then expects a search row with the same text.
     */
    private static final String PARIS = "Paris, Ile-de-France, France";

    @Test
    public void typingSearchesTheServerAndTappingAResultAddsItToMyLocations() throws Exception {
        TestSupport.startServer();
        // The search is opened from the saved-locations screen, for a result, as a user reaches
        // it.
        MyLocationActivity locations = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        locations.findViewById(R.id.ll_add_location).performClick();
        // Keeps the request intent, so the result can be delivered back to the list with
        // receiveResult.
        ShadowActivity.IntentForResult add = shadowOf(locations).getNextStartedActivityForResult();
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, add.intent).setup().get();

        ListView results = type(search, "Toronto", 1);
        assertEquals(TORONTO, ((Address) results.getAdapter().getItem(0)).getFormatted_address());
        // Tapping the single Toronto row saves it and finishes the search.
        tap(results, 0);

        List<Address> saved = Preference.getAddressList(search);
        assertEquals(1, saved.size());
        assertEquals(TORONTO, saved.get(0).getFormatted_address());
        // Latitude is compared with a tolerance of 1e-4.
        assertEquals(43.6532, saved.get(0).getGeometry().getLocation().getLat(), 1e-4);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // Delivering RESULT_OK makes the list reload; after idling it draws one row.
        shadowOf(locations).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        RecyclerView list = locations.findViewById(R.id.rv_my_location);
        TestSupport.idle();
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void keptResultsAreSearchedWithoutTheServerAndADuplicateIsRefused() throws Exception {
        TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Paris is saved before any search, so tapping the same place later is a duplicate.
        Preference.addDataBase(app, TestSupport.address(PARIS, 48.8566, 2.3522));
        SearchLocationActivity first = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        // An online search for Paris, made before the network goes away.
        type(first, "Paris", 1);

        // Setting a null active network on the application's ConnectivityManager makes the next
        // activity see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        // Mixed case and a prefix of the name still give one row while offline.
        ListView results = type(search, "pAR", 1);
        assertEquals(PARIS, ((Address) results.getAdapter().getItem(0)).getFormatted_address());
        tap(results, 0);

        // The refused duplicate leaves one saved address; the activity finishes without RESULT_OK,
        // so the list is not told to reload.
        assertEquals(1, Preference.getAddressList(app).size());
        assertTrue(search.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void noResultIsToldAndClearingTheFieldClearsTheList() throws Exception {
        TestSupport.startServer();
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ListView results = type(search, "Toronto", 1);

        EditText input = search.findViewById(R.id.et_search_location);
        // Emptying the field empties the adapter at once, with no debounce wait.
        input.setText("");
        assertEquals(0, results.getAdapter().getCount());
        // a tap on the field whose handling clears the focus
        shadowOf(search).setCurrentFocus(input);
        // Returning false lets the EditText still handle the tap, while focus is dropped during
        // it, so the activity's touch dispatch runs with no focused view.
        input.setOnTouchListener((v, e) -> { shadowOf(search).setCurrentFocus(null); return false; });
        int[] at = new int[2];
        input.getLocationInWindow(at);
        // Touches 5 px inside the field's top-left corner in window coordinates; a down at time 0
        // and an up 50 ms later form one tap.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));

        // Clearing the toast history means the wait below passes only on a toast raised by this
        // search.
        ShadowToast.reset();
        // Zero rows are expected for a place that does not exist.
        type(search, "Atlantis", 0);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(search.getString(R.string.lbl_no_result_found), ShadowToast.getTextOfLatestToast());
    }

    // Types the text as a user does and waits (real time: the 400 ms debounce, the stand-in) for that many rows.
    private static ListView type(SearchLocationActivity search, String text, final int rows) throws Exception {
        // Settles earlier work before the text change starts a new search.
        TestSupport.idle();
        ((EditText) search.findViewById(R.id.et_search_location)).setText(text);
        final ListView results = search.findViewById(R.id.lv_search_location);
        Thread.sleep(500);
        // Waits up to 10 s. The null check covers an adapter that is not set until the first
        // result arrives.
        TestSupport.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == rows);
        TestSupport.idle();
        return results;
    }

    private static void tap(ListView results, int row) throws Exception {
        // The ListView has no child views until populateItems lays them out; the child index
        // equals the row index only while all rows are visible.
        shadowOf(results).populateItems();
        results.getChildAt(row).findViewById(R.id.ll_item_search).performClick();
    }
}
