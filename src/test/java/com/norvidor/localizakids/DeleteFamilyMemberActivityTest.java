/*
 * Tests the screen that deletes family members, using the HTTP server that the base class starts.
 * Each test first registers one or more terminals under a unique name through ApiManager, logs in,
 * and opens the screen from the launcher's button. It then reads the rows through the list view's
 * adapter. Tapping a row must remove that terminal's record on the server, and confirming the
 * dialog must leave RELOAD_DEVICES as the screen's result for the launcher.
 */
package com.norvidor.localizakids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class DeleteFamilyMemberActivityTest extends ScreenTestBase {

    /**
     * The nanosecond suffix keeps the name unique across tests. The server is started once per JVM
     * and keeps its records between tests, so row(name) can only match members added by this test.
     */
    private final String name = "Marta " + System.nanoTime();
    private DeleteFamilyMemberActivity screen;
    private ListAdapter rows;

    /** Adds members of this name to the account, logs in and opens the screen from the launcher. */
    private void openWith(String... deviceIds) {
        for (String deviceId : deviceIds) {
            assertEquals(ApiManager.OK_RESPONSE_CODE, new ApiManager().associateDeviceInAccount(USER, PASSWORD,
                    new FamilyMember(deviceId, name, "600000000", 2)));
        }
        login(USER, PASSWORD);
        screen = open(launcher, R.id.buttonDeleteFamilyMember, DeleteFamilyMemberActivity.class);
        rows = ((ListView) screen.findViewById(R.id.listviewdeletedevices)).getAdapter();
    }

    /**
     * Gives the index of the first row whose ListModel name equals text exactly, so the earliest
     * of several same-named rows wins. It fails the test when no row matches.
     */
    private int row(String text) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (((ListModel) rows.getItem(i)).getName().equals(text)) return i;
        }
        throw new AssertionError(text + " is not listed");
    }

    private void tap(int row) {
        // Builds the row's view with no recycled view or parent and clicks it. idle then runs the
        // main-looper work that the click queued, so the dialog and the server call are done
        // before the asserts.
        rows.getView(row, null, null).performClick();
        idle();
    }

    @Test
    public void theTappedMemberIsDeletedAndTheLauncherToldToReload() throws Exception {
        String deviceId = String.valueOf(System.nanoTime());
        openWith(deviceId);
        android.view.View lucia = rows.getView(row("Lucía"), null, null);
        assertEquals("01/12/2026 09:15:00", ((TextView) lucia.findViewById(R.id.rowDate)).getText().toString());
        assertNotNull(((ListModel) rows.getItem(row("Lucía"))).getImage());

        tap(row(name));
        assertEquals(text(R.string.the_family_member) + " " + name + " " + text(R.string.has_been_deleted), message());
        assertNull(record("terminals", "deviceid", deviceId));
        confirm();
        assertEquals(DeleteFamilyMemberActivity.RELOAD_DEVICES, shadowOf(screen).getResultCode());
    }

    @Test
    public void ofTwoMembersOfOneNameTheTappedOneIsDeleted() throws Exception {
        String first = String.valueOf(System.nanoTime());
        // A second id distinct from the first, given the same member name, so the test can tell
        // whether only the tapped row's terminal is removed.
        String second = first + "1";
        openWith(first, second);
        tap(row(name));
        assertNull(record("terminals", "deviceid", first));
        assertNotNull(record("terminals", "deviceid", second));
    }
}
