/*
 * Tests the saved-places screen, MyLocationActivity, reached from the home drawer or built alone.
 * Places go straight into Preference before the screen is built. Each test then clicks rows and
 * icons, answers the confirmation dialog through confirm, and checks the stored list through
 * Preference.getAddressList and names. The first test also hands the picked row's result back to
 * MainActivity and checks the toolbar title.
 */
package com.elvivan.weather.forecast.hourly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elvivan.weather.forecast.hourly.activities.MyLocationActivity;
import com.elvivan.weather.forecast.hourly.activities.SearchLocationActivity;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLocationsTest {
    private static final String TORONTO = "Toronto, Ontario, Canada";
    private static final String PARIS = "Paris, Ile-de-France, France";
    private static final String LONDON = "London, England, United Kingdom";

    @Test
    public void drawerLocationRowManagesTheListAndThePickedRowIsShownOnTheHomeScreen() throws Exception {
        TestSupport.startServer();
        // Toronto is row 0 and Paris row 1, in saved order.
        save(TestSupport.address(TORONTO, 43.6532, -79.3832), TestSupport.address(PARIS, 48.8566, 2.3522));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llLocation).performClick();
        // The drawer row opens the list for a result; the same intent builds the screen and later
        // receives its answer.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        MyLocationActivity locations = Robolectric.buildActivity(MyLocationActivity.class, opened.intent).setup().get();
        RecyclerView list = locations.findViewById(R.id.rv_my_location);
        TestSupport.idle();
        assertEquals(2, list.getChildCount());

        locations.findViewById(R.id.tg_current_location).performClick();
        // The current-location switch writes its setting immediately.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", locations));

        locations.findViewById(R.id.ll_add_location).performClick();
        assertEquals(SearchLocationActivity.class.getName(),
                shadowOf(locations).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Row 0's delete icon and the confirmation remove Toronto from storage and from the list.
        deleteRow(list, 0);
        assertEquals(Arrays.asList(PARIS), names(Preference.getAddressList(locations)));
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).performClick();
        // Clicking a row picks it: the screen finishes with RESULT_OK and the formatted address in
        // KEY_FORMATTED_ADDRESS.
        assertTrue(locations.isFinishing());
        Intent result = shadowOf(locations).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(locations).getResultCode());
        assertEquals(PARIS, result.getStringExtra("KEY_FORMATTED_ADDRESS"));

        // Handing that result to the home screen makes it show Paris.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        TestSupport.idle();
        assertEquals(PARIS, ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void deletesByPositionAndBySelectionAndRefusesToLeaveWithNothingToShow() throws Exception {
        TestSupport.startServer();
        save(TestSupport.address(TORONTO, 43.6532, -79.3832), TestSupport.address(PARIS, 48.8566, 2.3522),
                TestSupport.address(LONDON, 51.5074, -0.1278));
        // Built with no intent, unlike the drawer path; the list still shows every saved place.
        MyLocationActivity locations = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        RecyclerView list = locations.findViewById(R.id.rv_my_location);
        TestSupport.idle();

        // Row 1 is Paris.
        deleteRow(list, 1);
        assertEquals(Arrays.asList(TORONTO, LONDON), names(Preference.getAddressList(locations)));

        View edit = locations.findViewById(R.id.iv_edit_location), delete = locations.findViewById(R.id.iv_delete_location);
        // Outside delete mode, only the edit icon is shown.
        assertTrue(edit.isShown() && !delete.isShown());
        edit.performClick();
        TestSupport.idle();
        assertTrue(delete.isShown() && !edit.isShown());
        delete.performClick(); // nothing selected: leaves delete mode
        assertTrue(edit.isShown() && !delete.isShown());
        edit.performClick();
        TestSupport.idle();
        // In delete mode, clicking row 1 selects London, which the delete icon then removes after
        // confirmation.
        list.getChildAt(1).performClick();
        TestSupport.idle();
        locations.findViewById(R.id.iv_delete_location).performClick();
        confirm();
        assertEquals(Arrays.asList(TORONTO), names(Preference.getAddressList(locations)));

        // Selecting Toronto, the last place left, and deleting it leaves storage empty.
        list.getChildAt(0).performClick();
        TestSupport.idle();
        locations.findViewById(R.id.iv_delete_location).performClick();
        confirm();
        assertEquals(0, Preference.getAddressList(locations).size());

        // With no places, back is refused: the screen stays open and a toast explains why.
        locations.onBackPressed();
        assertFalse(locations.isFinishing());
        assertEquals(locations.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds each address in turn, so the stored order is the argument order.
     */
    private static void save(Address... addresses) {
        for (Address address : addresses) {
            Preference.addDataBase(RuntimeEnvironment.getApplication(), address);
        }
    }

    /**
     * Clicks that row's own delete icon and confirms, so removal is by the row's position.
     */
    private static void deleteRow(RecyclerView list, int row) throws Exception {
        list.getChildAt(row).findViewById(R.id.ivDelete).performClick();
        confirm();
        TestSupport.idle();
    }

    /**
     * The latest dialog must be an AlertDialog that is showing; its positive button confirms.
     */
    private static void confirm() throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Formatted addresses in stored order, for comparison with lists of names.
     */
    private static List<String> names(List<Address> addresses) {
        List<String> out = new ArrayList<>();
        for (Address address : addresses) {
            out.add(address.getFormatted_address());
        }
        return out;
    }
}
