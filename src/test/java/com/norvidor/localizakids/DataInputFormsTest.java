/*
 * Builds each data input form directly with a "data" extra holding its previous value, then checks
 * how the form restores that value and what it returns on accept. It covers three multi-select
 * lists, the street form with its per-sub-element values and total, parse failures that keep a
 * form open, and list forms that close when their list cannot download. Results are read from the
 * finished activity's result code and its "result" extra.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DataInputFormsTest extends ScreenTestBase {

    private static <T extends Activity> T form(Class<T> screen, String data) {
        // setup() runs the form through create, start and resume, so it has read its "data" extra
        // and built its views.
        return Robolectric.buildActivity(screen, new Intent().putExtra("data", data)).setup().get();
    }

    private static boolean[] ticked(Activity form) {
        // Reads the MultiSpinner's selected array directly, one flag per list row.
        return ((MultiSpinner) form.findViewById(R.id.simpleMultiSpinner)).selected;
    }

    private static void assertClosedWith(Activity form, int resultCode, String result) {
        assertTrue(form.isFinishing());
        assertEquals(resultCode, shadowOf(form).getResultCode());
        // The result sits in the "result" extra of the intent the form finished with.
        assertEquals(result, shadowOf(form).getResultIntent().getExtras().get("result"));
    }

    @Test
    public void theMultiSelectFormsTickTheRowsOfTheIdsTheyReturned() {
        // Ids "3;8;" tick rows 0 and 2 of a three-row list, so ids are mapped to rows rather than
        // used as positions.
        assertArrayEquals(new boolean[] { true, false, true }, ticked(form(DataInputStringArrayActivity.class, "3;8;")));
        assertArrayEquals(new boolean[] { false, true }, ticked(form(DataInputStringArray2Activity.class, "9;")));
        DataInputStringArray3Activity additional = form(DataInputStringArray3Activity.class, "5;");
        assertArrayEquals(new boolean[] { false, true }, ticked(additional));
        click(additional, R.id.accept_button);
        // Accepting without changes returns the same id string it was given.
        assertClosedWith(additional, DataInputStringArray3Activity.RESULT_DATA_INPUT_STRING_ARRAY_3, "5;");
    }

    @Test
    public void anEmptySelectionCanBeReopenedAndAccepted() {
        // An empty string ticks nothing, and accepting still closes the form with an empty result.
        DataInputStringArray2Activity tools = form(DataInputStringArray2Activity.class, "");
        assertArrayEquals(new boolean[] { false, false }, ticked(tools));
        click(tools, R.id.accept_button);
        assertClosedWith(tools, DataInputStringArray2Activity.RESULT_DATA_INPUT_STRING_ARRAY_2, "");

        DataInputStringArray3Activity additional = form(DataInputStringArray3Activity.class, "");
        click(additional, R.id.accept_button);
        assertClosedWith(additional, DataInputStringArray3Activity.RESULT_DATA_INPUT_STRING_ARRAY_3, "");
    }

    @Test
    public void theStreetFormReopensWithItsValuesAndReturnsThemWithTheirTotal() {
        // "1,3;4,2;" is read as sub-element,value pairs, so boxes 1 and 4 come back checked with
        // their values.
        DataInput1Activity street = form(DataInput1Activity.class, "1,3;4,2;");
        assertTrue(((CheckBox) street.findViewById(R.id.checkBoxSubElement4)).isChecked());
        assertEquals("2", shown(street, R.id.editTextDataSubElement4));
        ((CheckBox) street.findViewById(R.id.checkBoxSubElement5)).setChecked(true);
        type(street, R.id.editTextDataSubElement5, "4");
        click(street, R.id.accept_button);
        // The result lists the five sub-element values in order, then their total: 3 + 2 + 4 = 9.
        assertClosedWith(street, DataInput1Activity.RESULT_DATA_INPUT_FORM, "3,0,0,2,4,9");
    }

    @Test
    public void aStreetValueThatDoesNotParseKeepsTheFormOpen() {
        DataInput1Activity street = form(DataInput1Activity.class, null);
        ((CheckBox) street.findViewById(R.id.checkBoxSubElement2)).setChecked(true);
        // The value is too large for an int, so parsing fails, the toast names the field for
        // sub-element 2, and the form stays open.
        type(street, R.id.editTextDataSubElement2, "99999999999");
        click(street, R.id.accept_button);
        assertEquals("Por favor, introduzca un valor válido para la acera derecha", ShadowToast.getTextOfLatestToast());
        assertFalse(street.isFinishing());
    }

    @Test
    public void theSingleValueFormsRefuseAnEmptyOrBadValue() {
        DataInputSingleIntActivity count = form(DataInputSingleIntActivity.class, null);
        // Non-numeric text is refused and the form does not finish.
        type(count, R.id.editTextData, "dos");
        click(count, R.id.accept_button);
        assertFalse(count.isFinishing());
        DataInputSingleStringActivity name = form(DataInputSingleStringActivity.class, null);
        // An empty name is refused with the generic message.
        click(name, R.id.accept_button);
        assertEquals("Por favor, introduzca un valor válido", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
    }

    @Test
    public void aListFormThatCannotDownloadItsListSaysSoAndCloses() {
        // As when Android restores the app on a form: nothing has set the API address yet.
        new ApiManager().setServerURL(null);
        for (Class<? extends Activity> screen : Arrays.asList(DataInputStringArrayActivity.class,
                DataInputStringArray2Activity.class, DataInputStringArray3Activity.class)) {
            // Each list form toasts the connection problem and finishes, since no server address
            // is set.
            Activity list = form(screen, "");
            assertEquals(text(R.string.server_connection_problem), ShadowToast.getTextOfLatestToast());
            assertTrue(screen.getName(), list.isFinishing());
        }
    }
}
