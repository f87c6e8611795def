/*
 * Drives CaptureActivity from the launcher through ScreenTestBase helpers: single elements, a
 * multipoint element with its chain of input forms, group creation, a tracker without the right, a
 * tap before the lists load, and a list form that cannot download. The multipoint flow is
 * order-dependent: the first tap opens the street name form, captures in between become children,
 * and a second tap runs the integer, list and second list forms in turn, each result delivered
 * back before the next starts. Results are read back as server records found by unique
 * nanoTime-based text.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CaptureActivityTest extends ScreenTestBase {

    /**
     * Opened before each test; tests that relaunch with another device reopen it.
     */
    CaptureActivity capture;

    @Before
    public void openCapture() {
        capture = open(launcher, R.id.buttonCapture, CaptureActivity.class);
    }

    /**
     * Positions are zero-based, so position 1 is the second entry, which the server record shows
     * as id "2".
     */
    private void choose(int spinner, int position) {
        ((Spinner) capture.findViewById(spinner)).setSelection(position);
    }

    /** Builds the form that capture started, fills it, accepts it and hands its result back. */
    private <T extends Activity> void form(Class<T> screen, Consumer<T> fill) {
        // started() takes the form capture most recently launched, so it must follow the click or
        // delivery that starts that form.
        T form = started(capture, screen);
        fill.accept(form);
        click(form, R.id.accept_button);
        // Delivering the result lets capture start its next form, so form() calls must follow the
        // order in which capture starts them.
        deliver(form, capture);
    }

    /** Ticks rows of a form's multi-select through its dialog. */
    static void tick(Activity form, int... rows) {
        // The click opens the multi-select dialog; each clickOnItem toggles a row by index, and
        // confirm() closes the dialog so the spinner keeps the selection.
        form.findViewById(R.id.simpleMultiSpinner).performClick();
        for (int row : rows) {
            shadowOf(dialog()).clickOnItem(row);
        }
        confirm();
    }

    @Test
    public void aSingleElementIsCreatedWithTheChosenTypeGroupAndCategoryAtTheGpsFix() throws Exception {
        choose(R.id.spinnerElementType, 1);
        choose(R.id.spinnerElementGroup, 1);
        choose(R.id.spinnerElementCategory, 1);
        String description = "Papelera rota " + System.nanoTime();
        // The coordinates come back as strings of the given GPS position.
        JSONObject element = captureElement(capture, description, 40.43, -3.68);
        assertEquals("2", element.getString("poiType"));
        assertEquals("2", element.getString("elementgroup"));
        assertEquals("2", element.getString("elementcategory"));
        assertEquals("40.43", element.getString("latitude"));
        assertEquals("-3.68", element.getString("longitude"));
    }

    @Test
    public void aMultipointElementCarriesItsChildrenTheFormsAndTheStreetData() throws Exception {
        String street = "Calle Mayor " + System.nanoTime();
        // The GPS position is set before the multipoint starts, and it becomes startlatitude,
        // shown as "40.4" without the trailing zero.
        gpsFix(40.40, -3.70);
        click(capture, R.id.capture_multipoint_element_button);
        form(DataInputSingleStringActivity.class, f -> type(f, R.id.editTextDataStreetName, street));
        assertEquals("Capt. contínua: " + street, shown(capture, R.id.textViewStreetName));

        click(capture, R.id.modify_street_name_button);
        // Sub-elements 1 and 4 with values 3 and 2 end up as the "index,value;" pairs in
        // extra_data_int_array_3.
        form(DataInput1Activity.class, f -> {
            ((CheckBox) f.findViewById(R.id.checkBoxSubElement1)).setChecked(true);
            type(f, R.id.editTextDataSubElement1, "3");
            ((CheckBox) f.findViewById(R.id.checkBoxSubElement4)).setChecked(true);
            type(f, R.id.editTextDataSubElement4, "2");
        });

        // Captures made while the multipoint is open become its children, each listed in childs as
        // its code followed by ",1;".
        captureElement(capture, street + " tramo 1", 40.41, -3.70);
        captureElement(capture, street + " tramo 2", 40.42, -3.70);
        click(capture, R.id.capture_multipoint_element_button);
        form(DataInputSingleIntActivity.class, f -> type(f, R.id.editTextData, "2"));
        // Ticking rows 0 and 2 returns those rows' ids, "3;8;", and row 1 of the second list
        // returns "9;".
        form(DataInputStringArrayActivity.class, f -> tick(f, 0, 2));
        form(DataInputStringArray2Activity.class, f -> tick(f, 1));
        assertEquals(text(R.string.element_created), message());

        JSONObject element = record("elements", "elementname", street);
        String first = record("elements", "description", street + " tramo 1").getString("code");
        String second = record("elements", "description", street + " tramo 2").getString("code");
        assertEquals(first + ",1;" + second + ",1;", element.getString("childs"));
        assertEquals("2", element.getString("extra_data_int"));
        assertEquals("3;8;", element.getString("extra_data_int_array"));
        assertEquals("9;", element.getString("extra_data_int_array_2"));
        assertEquals("5", element.getString("extra_data"));
        assertEquals("1,3;4,2;", element.getString("extra_data_int_array_3"));
        assertEquals("40.4", element.getString("startlatitude"));
        // The multipoint element's latitude is its last child's position.
        assertEquals("40.42", element.getString("latitude"));
    }

    @Test
    public void aCreatedGroupIsInTheStandInAndInTheGroupSpinnerAfterReturning() throws Exception {
        String name = "Zona sur " + System.nanoTime();
        CreateGroupActivity group = open(capture, R.id.capture_element_create_group, CreateGroupActivity.class);
        type(group, R.id.editTextGroupName, name);
        click(group, R.id.create_group_button);
        assertEquals(text(R.string.group_created), message());
        // The message dialog is dismissed before the group screen's result goes back to capture.
        confirm();
        deliver(group, capture);

        assertEquals(name, record("groups", "Name", name).getString("Name"));
        Spinner groups = (Spinner) capture.findViewById(R.id.spinnerElementGroup);
        // The new group is appended as the spinner's last entry.
        assertEquals(name, groups.getItemAtPosition(groups.getCount() - 1));
    }

    @Test
    public void aTrackerWithoutTheRightIsToldSo() {
        // Relaunching with this device id gives the permissions error instead of a generic one.
        relaunch("356938035643810");
        capture = open(launcher, R.id.buttonCapture, CaptureActivity.class);
        type(capture, R.id.editTextElementDescription, "Sin permiso");
        gpsFix(40.43, -3.68);
        click(capture, R.id.capture_element_button);
        assertEquals(text(R.string.error_permisions_creating_poi), message());
    }

    @Test
    public void aCaptureTappedBeforeTheListsArriveIsRefusedNotACrash() {
        // holdTasks keeps the background list downloads queued, so the tap happens before they
        // arrive; runHeld then lets them finish, and the screen must show error_creating_poi
        // rather than crash.
        List<Runnable> later = holdTasks();
        capture = open(launcher, R.id.buttonCapture, CaptureActivity.class);
        gpsFix(40.43, -3.68);
        click(capture, R.id.capture_element_button);
        runHeld(later);
        assertEquals(text(R.string.error_creating_poi), message());
    }

    @Test
    public void aListFormThatCannotDownloadItsListClosesAndTheMultipointCaptureStops() {
        gpsFix(40.40, -3.70);
        click(capture, R.id.capture_multipoint_element_button);
        form(DataInputSingleStringActivity.class, f -> type(f, R.id.editTextDataStreetName, "Calle Real"));
        click(capture, R.id.capture_multipoint_element_button);
        form(DataInputSingleIntActivity.class, f -> type(f, R.id.editTextData, "1"));
        // As when Android restores the app on this form: nothing has set the API address yet.
        new ApiManager().setServerURL(null);
        // With no address set, the list form toasts the connection problem and closes itself.
        DataInputStringArrayActivity methods = started(capture, DataInputStringArrayActivity.class);
        assertEquals(text(R.string.server_connection_problem), ShadowToast.getTextOfLatestToast());
        deliver(methods, capture);
        // The last screen started is still capture itself: no further form follows.
        assertEquals(CaptureActivity.class.getName(), shadowOf(capture).peekNextStartedActivity().getComponent().getClassName());
    }
}
