/*
 * Robolectric tests of MainActivity's first screen, the list of notes already downloaded. Each
 * test writes an account with useAccount, signs in, and downloads notes with download(), which
 * goes through the drawer note list and runs the download service. It then starts MainActivity
 * again and checks the rows, the search panel, the sort dialog, the size column and the long-press
 * selection with its share, select-all, re-download and delete actions. The tests share the
 * evernote.account system property, the app database and preferences, and the download folder
 * under mRoot, so prepareHost in setUp must run before any activity starts.
 */
package net.calretor.everdrop.core;

import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.calretor.everdrop.core.activities.BrowserActivity;
import net.calretor.everdrop.core.activities.MainActivity;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.util.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The downloaded-notes list, the first screen (ResultListFragment). */
@RunWith(RobolectricTestRunner.class)
public class ResultListTest {

    /**
     * Holds this test's account.json; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * The app's folder in the public Downloads directory, where each downloaded note gets a folder
     * named by its guid (g1/g1.html), used to check paths and deleted files.
     */
    private File mRoot;

    @Before
    public void setUp() {
        // Sets up in-line AsyncTask work, free space and a network before any activity starts.
        mRoot = prepareHost();
    }

    @Test
    public void downloadedNotesAreListedAndATappedNoteOpensInTheReader() throws Exception {
        // Alpha is in Work, tagged red and updated at 1000; Beta is in Home with one image and
        // updated at 2000.
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 1000L, TAG_RED),
                withImage(note("g2", "Beta", NB_HOME, 2000L)));
        // Signs in on one MainActivity; download() then starts its own activities.
        signIn(startMain());
        download("Alpha", "Beta");

        // A new start, so the list is loaded from the database after both downloads.
        MainActivity main = startMain();
        ListView list = list(main);
        assertEquals("Downloaded notes", main.getTitle().toString());
        // With no sort chosen, the newer update comes first: Beta (2000), then Alpha (1000).
        assertEquals("[Beta, Alpha]", titles(list));
        assertEquals("[Home, Work]", texts(list, R.id.tvNotebookName).toString());
        assertEquals("red", ((TextView) list.getChildAt(1).findViewById(R.id.tvTagName)).getText().toString());
        // Beta has no tag, so its tag layout is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.llTag).getVisibility());

        // Row 1 is Alpha; tapping it starts BrowserActivity with the note entity as a Serializable
        // extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        NotesEntity opened = (NotesEntity) intent.getSerializableExtra("INTENT_KEY_ENTITY");
        assertEquals("Alpha", opened.getTitle());
        assertEquals("file:///" + new File(mRoot, "g1/g1.html").getPath(), opened.getPath_html());
    }

    @Test
    public void searchPanelFiltersByTitleNotebookAndTag() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 1000L, TAG_RED),
                note("g2", "Beta", NB_HOME, 2000L, TAG_BLUE),
                note("g3", "Gamma", NB_WORK, 3000L, TAG_BLUE, TAG_RED));
        signIn(startMain());
        download("Alpha", "Beta", "Gamma");
        MainActivity main = startMain();
        ListView list = list(main);
        assertEquals("[Gamma, Beta, Alpha]", titles(list));

        // Shows the search panel, whose fields and button are used below.
        openSearch(main);
        ((TextView) main.findViewById(R.id.etSearchNoteName)).setText("et");
        click(main, R.id.btnSearch);
        assertEquals("title", "[Beta]", titles(list));

        // Clears the title filter so the notebook criterion is checked on its own.
        clearSearch(main);
        click(main, R.id.tvSearchNotebook);
        chooseInDialog("Work");
        assertEquals("Work", ((TextView) main.findViewById(R.id.tvSearchNotebook)).getText().toString());
        // Gamma (3000) and Alpha (1000) are the Work notes, still newest update first.
        assertEquals("notebook", "[Gamma, Alpha]", titles(list));

        // Clears the notebook filter before the tag filter is checked.
        clearSearch(main);
        click(main, R.id.tvSearchTag);
        chooseInDialog("blue");
        assertEquals("blue", ((TextView) main.findViewById(R.id.tvSearchTag)).getText().toString());
        // Beta and Gamma carry blue; Gamma carries red as well.
        assertEquals("tag", "[Gamma, Beta]", titles(list));
    }

    /** The file-size orders: smallest first and largest first. */
    @Test
    public void eachOfTheTenSortChoicesOrdersTheListAndTheLastChoiceIsKept() throws Exception {
        // created, updated, body length: every order gives its own sequence; the dates of download
        // follow the download order cherry, Date, Banana, apple, and Date alone has an image.
        useAccount(mTmp.getRoot(), sized(note("a", "apple", NB_WORK, 4000L), 3000L, 100),
                sized(note("b", "Banana", NB_WORK, 2000L), 1000L, 10),
                sized(note("c", "cherry", NB_WORK, 3000L), 4000L, 300),
                withImage(note("d", "Date", NB_WORK, 1000L)).put("created", 2000L));
        // Each download call below is a separate run with its own time, so the four download times
        // follow the order cherry, Date, Banana, apple.
        signIn(startMain());
        download("cherry");
        download("Date");
        download("Banana");
        download("apple");

        MainActivity main = startMain();
        ListView list = list(main);
        // Updated newest first: apple 4000, cherry 3000, Banana 2000, Date 1000.
        assertEquals("no choice yet: updated", "[apple, cherry, Banana, Date]", titles(list));
        // Pairs by index with the dialog items: 0 and 1 are created (cherry 4000, apple 3000, Date
        // 2000, Banana 1000) and its reverse; 2 and 3 are updated; 4 and 5 are download time
        // (apple last); 6 and 7 are size (Banana's 10-character body is smallest, Date with its
        // image is largest); 8 and 9 are title, with apple before Banana, so letter case does not
        // count.
        String[] expected = {
                "[cherry, apple, Date, Banana]", "[Banana, Date, apple, cherry]",
                "[apple, cherry, Banana, Date]", "[Date, Banana, cherry, apple]",
                "[apple, Banana, Date, cherry]", "[cherry, Date, Banana, apple]",
                "[Banana, apple, cherry, Date]", "[Date, cherry, apple, Banana]",
                "[apple, Banana, cherry, Date]", "[Date, cherry, Banana, apple]"};
        // The loop runs once per label, so expected must have as many entries as the array (ten).
        String[] labels = main.getResources().getStringArray(R.array.sort_order_nort);
        for (int which = 0; which < labels.length; which++) {
            // The sort dialog is opened again on each pass.
            shadowOf(main).clickMenuItem(R.id.action_sort);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            // Lets the list reload in the new order before it is read.
            idle();
            assertEquals(labels[which], expected[which], titles(list));
        }
        assertEquals("File size (smallest first)", labels[6]);
        // The preference holds the last index clicked, 9.
        assertEquals(9, PreferenceHelper.getInt(main, "KEY_RESULT_SORT_TYPE", -1));
        // A new start must read that preference and use the same order.
        MainActivity next = startMain();
        assertEquals("kept for the next start", expected[9],
                titles(list(next)));
    }

    /** The size's tenths come from the whole remainder. */
    @Test
    public void fileSizeShowsTheTenthsOfItsUnit() throws Exception {
        // A body of 874 characters gives the stored size of 1074 checked below.
        useAccount(mTmp.getRoot(), sized(note("g1", "Alpha", NB_WORK, 1000L), 1000L, 874));
        signIn(startMain());
        download("Alpha");
        ListView list = list(startMain());
        assertEquals(1074L, (long) ((NotesEntity) list.getItemAtPosition(0)).getFile_size());
        // 1074 bytes shows one unit and a tenths digit of 0, because what is left over beyond the
        // unit is under a tenth of it.
        assertEquals("[1.0K]", texts(list, R.id.tvFileSize).toString());
    }

    @Test
    public void longPressSelectionSharesOneNoteAndSelectsOrUnselectsAll() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 1000L), note("g2", "Beta", NB_HOME, 2000L));
        signIn(startMain());
        download("Alpha", "Beta");
        ListView list = list(startMain());

        // Row 0 is Beta, the newer note; the long press opens selection mode with that one row
        // checked.
        longPress(list, 0);
        ActionMode mode = actionMode(list);
        assertEquals(1, list.getCheckedItemCount());
        // Item 4 is share: one checked note opens its HTML file in a viewer with ACTION_VIEW and
        // text/html.
        mode.getMenu().performIdentifierAction(4, 0);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("file:///" + new File(mRoot, "g2/g2.html").getPath(), share.getDataString());
        assertEquals("text/html", share.getType());

        // Item 2 is select all. With every row checked, share and select all are hidden and item 3
        // (unselect) is shown.
        mode.getMenu().performIdentifierAction(2, 0);
        assertEquals("select all", 2, list.getCheckedItemCount());
        assertFalse("share takes one note", mode.getMenu().findItem(4).isVisible());
        assertFalse(mode.getMenu().findItem(2).isVisible());
        assertTrue(mode.getMenu().findItem(3).isVisible());

        // Unchecking everything also ends selection mode, so the list's action mode field goes
        // back to null.
        mode.getMenu().performIdentifierAction(3, 0);
        assertEquals("unselect", 0, list.getCheckedItemCount());
        assertNull("selection mode ends", actionMode(list));
    }

    @Test
    public void selectedNotesAreDownloadedAgainOrDeletedWithTheirFiles() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 1000L),
                withImage(note("g2", "Beta", NB_HOME, 2000L)));
        signIn(startMain());
        download("Alpha", "Beta");
        MainActivity main = startMain();
        ListView list = list(main);
        // Kept to compare against after the second download.
        long downloaded = ((NotesEntity) list.getItemAtPosition(0)).getDownloaded();
        // Ensures the new download time is strictly greater than the one read above.
        Thread.sleep(5);

        longPress(list, 0);
        // While selection mode is open, a tap checks row 1 as well instead of opening the reader.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Item 5 downloads the checked notes again after a confirm dialog that gives their count.
        actionMode(list).getMenu().performIdentifierAction(5, 0);
        assertEquals("Download 2 notes?", dialogMessage());
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming closes selection mode.
        assertNull(actionMode(list));
        // The re-download goes through the download service, which runs here to its end.
        runService();
        for (Object row : App.getInstance().getDownloadModel().selectNoteAll().toList()) {
            assertTrue("downloaded again", ((NotesEntity) row).getDownloaded() > downloaded);
        }

        list.performItemClick(list.getChildAt(0), 0, 0); // read Beta first
        longPress(list, 0);
        // Item 1 deletes the checked notes after a confirm dialog.
        actionMode(list).getMenu().performIdentifierAction(1, 0);
        assertEquals("Delete the 1 selected items?", dialogMessage());
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting removes the row, the database row and Beta's whole g2 folder, and leaves
        // Alpha's files in place.
        assertEquals("[Alpha]", titles(list));
        assertEquals(1, App.getInstance().getDownloadModel().selectNoteAll().count());
        assertFalse(new File(mRoot, "g2").exists());
        assertTrue(new File(mRoot, "g1/g1.html").exists());
    }

    // ---- shared by the reader and history tests ----

    /**
     * A new start of the signed-in app: drawer note list, tap these notes, Download, OK, and the
     * download service it starts run to the end.
     */
    static void download(String... titles) throws Exception {
        Thread.sleep(5); // each download its own time
        // A fresh activity each call, so the drawer list reflects the current sign-in.
        MainActivity main = startMain();
        // Opens the drawer's note list, which lists the account's notes rather than the downloaded
        // ones.
        click(main, R.id.llDrawerMenuNote);
        ListView list = list(main);
        // Lays out the rows so getChildAt and the row texts are available.
        shadowOf(list).populateItems();
        for (String title : titles) {
            // Position is among laid-out rows only; a title that is not shown gives -1 and a null
            // row.
            int position = texts(list, R.id.tvTitle).indexOf(title);
            list.performItemClick(list.getChildAt(position), position, position);
        }
        click(main, R.id.btnDownload);
        // Confirms the download dialog that btnDownload opens.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        runService();
        // Drops activities started so far, so a later getNextStartedActivity returns only what the
        // test itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The text of one view in each row shown. */
    static List<String> texts(ListView list, int textViewId) {
        // Only laid-out children are read, so rows below the visible area are not in the result.
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textViewId);
            // Rows without this view are skipped, so the result can be shorter than the child
            // count.
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    static String titles(ListView list) {
        // List.toString gives the form "[Beta, Alpha]" the tests compare against.
        return texts(list, R.id.tvTitle).toString();
    }

    /** A finger held on the row until the list takes it as a long press. */
    static void longPress(ListView list, int position) {
        shadowOf(list).populateItems();
        // Touches 5 pixels inside the row's top-left corner, in list coordinates.
        float y = list.getChildAt(position).getTop() + 5;
        // Both events share this down time, as one gesture.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Advances the clock past the long-press timeout while the finger is down, so the list's
        // delayed long-press check fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The finger is lifted after the long press has fired, so the list does not also handle it
        // as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
        idle();
    }

    /** The list's selection mode (its action bar), or null when none is open. */
    static ActionMode actionMode(ListView list) {
        // Reads the list's private field by reflection, since ListView offers no getter for it.
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    /** The search menu item, which shows the search panel again after each search. */
    private static void openSearch(MainActivity main) {
        // Clicks the menu item only when the panel is hidden, because the item may toggle it.
        if (main.findViewById(R.id.llSearch).getVisibility() != View.VISIBLE) {
            shadowOf(main).clickMenuItem(R.id.action_search);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.llSearch).getVisibility());
    }

    private static void clearSearch(MainActivity main) {
        // The clear button is inside the panel, so the panel must be visible first.
        openSearch(main);
        click(main, R.id.btnClearSearch);
        // Shows the panel again in case clearing hid it.
        openSearch(main);
    }

    /** Ticks the item with this label in the latest list dialog and presses OK. */
    private static void chooseInDialog(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            // Compares the characters, so a styled CharSequence item still matches. Every matching
            // item is clicked; with no match, OK is still pressed and nothing is ticked.
            if (label.contentEquals(items[i])) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        pressDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static JSONObject sized(JSONObject note, long created, int bodyLength) throws Exception {
        // A string of bodyLength 'x' characters, made by replacing the NUL characters of a new
        // char array.
        String body = new String(new char[bodyLength]).replace('\0', 'x');
        // Replaces created and content and keeps the updated time that note() set.
        return note.put("created", created).put("content", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<en-note><div>" + body + "</div></en-note>");
    }
}
