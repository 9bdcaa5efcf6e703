/*
 * Robolectric tests of the note list: paging, selection, the search panel, the sort dialog and the
 * offline panel. The static helpers are also used by other tests. Each test builds an account with
 * useAccount, and openList signs in and opens the list from the drawer. Titles come from the list
 * adapter rather than the row views, so loaded rows that are off screen are counted too. Notes
 * load in pages of 500, which the Continue button or scrolling to the last row extends.
 */
package net.calretor.everdrop.core;

import static java.util.Arrays.asList;
import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.calretor.everdrop.core.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** Signs in and opens the note list from the drawer. */
    static MainActivity openList(int drawerEntry) {
        MainActivity main = startMain();
        signIn(main);
        click(main, drawerEntry);
        return main;
    }

    /**
     * Collects the toString of every non-null adapter item, so the size equals the number of notes
     * loaded, not the number of rows on screen.
     */
    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = list(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null) {
                titles.add(item.toString());
            }
        }
        return titles;
    }

    static String summary(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvSelection)).getText().toString();
    }

    static void menu(Activity activity, int itemId) {
        // Delivers the item as if chosen from the options menu, then idles so that work posted by
        // the handler finishes before the test asserts.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
        idle();
    }

    /** Taps the item labelled so in the latest list dialog (sort, notebook or tag pickers). */
    static void pickItem(String label) {
        // Matches the label against each item's toString in the most recent alert dialog and taps
        // the first match; the test fails if no item matches.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        fail("no item " + label);
    }

    /** Scrolls the list so that position is on screen and lets the next frame lay it out. */
    static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        idle();
    }

    static JSONObject[] manyNotes(int count) throws Exception {
        JSONObject[] notes = new JSONObject[count];
        for (int i = 0; i < count; i++) {
            // Note i is updated at 1000 + i, so higher numbers are newer; with 1001 notes, "Note
            // 1000" is listed first and "Note 0" last.
            notes[i] = note("n" + i, "Note " + i, NB_WORK, 1000L + i, TAG_RED);
        }
        return notes;
    }

    @Test
    public void notesLoadInPagesOf500AndTapsAndSelectAllCountTargets() throws Exception {
        // With 1001 notes the first page holds 500, newest first, and the first row shows the
        // notebook and tag names.
        useAccount(mTmp.getRoot(), manyNotes(1001));
        MainActivity main = openList(R.id.llDrawerMenuNote);
        ListView list = list(main);

        List<String> titles = titles(main);
        assertEquals(500, titles.size());
        assertEquals("Note 1000", titles.get(0));
        View row = list.getChildAt(0);
        assertEquals("Work", ((TextView) row.findViewById(R.id.tvNotebookName)).getText().toString());
        assertEquals("red", ((TextView) row.findViewById(R.id.tvTagName)).getText().toString());

        // Continue loads the second page, giving 1000 titles.
        click(main, R.id.btnContinue);
        assertEquals(1000, titles(main).size());

        // Scrolling to the last loaded row loads the remaining page, which here is one note, the
        // oldest, at index 1000.
        scrollTo(list, 999);
        titles = titles(main);
        assertEquals(1001, titles.size());
        assertEquals("Note 0", titles.get(1000));

        scrollTo(list, 0);
        assertEquals("Nothing selected", summary(main));
        // Tapping a row toggles its selection; the summary text may carry padding, hence the trim.
        shadowOf(list).performItemClick(0);
        assertEquals("Selected: 1 notes", summary(main).trim());
        shadowOf(list).performItemClick(0);
        assertEquals("Nothing selected", summary(main));

        // Select all counts all 1001 notes in both the summary and the download model's target
        // count; choosing it again clears the selection.
        menu(main, R.id.action_select_all);
        assertEquals("Selected: 1001 notes", summary(main).trim());
        assertEquals(1001, App.getInstance().getDownloadModel().getTargetNoteCnt());
        menu(main, R.id.action_select_all);
        assertEquals("Nothing selected", summary(main));
    }

    @Test
    public void searchPanelNarrowsByNotebookTagsAndTitleAndSortDialogOrdersNotes() throws Exception {
        // The update times give the default newest-first order: Delta 4000, Alpha 3000, Gamma
        // 2000, Beta 1000.
        useAccount(mTmp.getRoot(), note("a", "Alpha trip", NB_WORK, 3000L, TAG_RED),
                note("b", "Beta", NB_HOME, 1000L, TAG_BLUE),
                note("c", "Gamma trip", NB_HOME, 2000L, TAG_RED, TAG_BLUE),
                note("d", "Delta", NB_HOME, 4000L));
        MainActivity main = openList(R.id.llDrawerMenuNote);
        assertEquals(asList("Delta", "Alpha trip", "Gamma trip", "Beta"), titles(main));

        menu(main, R.id.action_search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llSearch).getVisibility());
        // Picking Home and pressing OK filters the list to Home's three notes, still newest first.
        click(main, R.id.tvSearchNotebook);
        pickItem("Home");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Delta", "Gamma trip", "Beta"), titles(main));
        // the first entry, all notebooks, searches every notebook
        click(main, R.id.tvSearchNotebook);
        pickItem("All notebooks");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Delta", "Alpha trip", "Gamma trip", "Beta"), titles(main));

        // With all notebooks chosen, the blue tag leaves Gamma trip and Beta, the two notes that
        // carry blue.
        click(main, R.id.tvSearchTag);
        pickItem("blue");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("blue", ((TextView) main.findViewById(R.id.tvSearchTag)).getText().toString());
        assertEquals(asList("Gamma trip", "Beta"), titles(main));
        ((EditText) main.findViewById(R.id.etSearchNoteName)).setText("trip");
        click(main, R.id.btnSearch);
        assertEquals(asList("Gamma trip"), titles(main));
        // a tag added to the account since the tag dialog last opened
        addTag("t3", "green");
        // After the new tag arrives, the tag field must show the label that was actually tapped,
        // and the list must filter by red and "trip".
        click(main, R.id.tvSearchTag);
        pickItem("red");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("red", ((TextView) main.findViewById(R.id.tvSearchTag)).getText().toString());
        assertEquals(asList("Alpha trip", "Gamma trip"), titles(main));
        // Clear resets notebook, tag and title text, restoring all four notes.
        click(main, R.id.btnClearSearch);
        assertEquals(asList("Delta", "Alpha trip", "Gamma trip", "Beta"), titles(main));
        // cleared, OK without a tap keeps the notebook shown as chosen: all notebooks
        click(main, R.id.tvSearchNotebook);
        pickItem("Home");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        click(main, R.id.btnClearSearch);
        click(main, R.id.tvSearchNotebook);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Delta", "Alpha trip", "Gamma trip", "Beta"), titles(main));

        // Each sort choice reorders the loaded notes; Z to A gives Gamma, Delta, Beta, Alpha.
        menu(main, R.id.action_sort);
        pickItem("Updated (oldest first)");
        assertEquals(asList("Beta", "Gamma trip", "Alpha trip", "Delta"), titles(main));
        menu(main, R.id.action_sort);
        pickItem("Title (Z to A)");
        assertEquals(asList("Gamma trip", "Delta", "Beta", "Alpha trip"), titles(main));
        menu(main, R.id.action_sort);
        pickItem("Title (A to Z)");
        assertEquals(asList("Alpha trip", "Beta", "Delta", "Gamma trip"), titles(main));
        menu(main, R.id.action_sort);
        pickItem("Updated (newest first)");
        assertEquals(asList("Delta", "Alpha trip", "Gamma trip", "Beta"), titles(main));
    }

    @Test
    public void chosenSortOrderCarriesOnToTheNextPage() throws Exception {
        // The titles run from "Note 0" to "Note 500", and Title (A to Z) compares them as strings,
        // so "Note 10" follows "Note 1".
        useAccount(mTmp.getRoot(), manyNotes(501));
        MainActivity main = openList(R.id.llDrawerMenuNote);
        menu(main, R.id.action_sort);
        pickItem("Title (A to Z)");
        List<String> titles = titles(main);
        assertEquals("Note 0", titles.get(0));
        assertEquals("Note 1", titles.get(1));
        assertEquals("Note 10", titles.get(2));
        // The second page must keep that order: 501 distinct titles means no repeats, and the
        // greatest string, "Note 99", comes last at index 500.
        click(main, R.id.btnContinue);
        titles = titles(main);
        assertEquals(501, new HashSet<String>(titles).size());
        assertEquals("Note 99", titles.get(500));
    }

    @Test
    public void offlineShowsNotConnectedPanelAndRefreshLoadsOnceOnline() throws Exception {
        useAccount(mTmp.getRoot(), manyNotes(501));
        MainActivity main = startMain();
        signIn(main);
        // Signing in opens the note list, so the test moves to the result list first; the drawer
        // click then opens the note list again while offline.
        click(main, R.id.llMenuResult);
        setNetwork(false);
        click(main, R.id.llDrawerMenuNote);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llNotConnectContainer).getVisibility());
        // Offline, no adapter is set on the list at all.
        assertNull(list(main).getAdapter());

        setNetwork(true);
        // Refresh, once online, hides the panel and loads the first page of 500.
        click(main, R.id.bntRefresh);
        assertEquals(View.GONE, main.findViewById(R.id.llNotConnectContainer).getVisibility());
        assertEquals(500, titles(main).size());

        // a page that fails to load closes the wait dialog and keeps the rows
        setNetwork(false);
        click(main, R.id.btnContinue);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(500, titles(main).size());
    }
}
