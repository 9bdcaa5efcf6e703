/*
 * Robolectric tests of the download history screen, driven through the main activity's drawer.
 * setUp makes a test account with three notes in two notebooks and signs in, so each test starts
 * signed in. The tests then download selections with the shared helpers, reopen the list with
 * openHistory and compare the shown row texts with the rows HistoryModel reads back from the
 * database. Row order is newest first, so the short sleeps keep two saves from sharing a
 * timestamp.
 */
package net.calretor.everdrop.core;

import static net.calretor.everdrop.core.ResultListTest.*;
import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.calretor.everdrop.core.activities.MainActivity;
import net.calretor.everdrop.core.entities.HistoryEntity;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.models.HistoryModel;
import net.calretor.framework.app.data.entity.EntityCollection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download history (drawer History, HistoryListFragment). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * A fresh folder per test holds the account files that useAccount writes.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        prepareHost();
        // The last argument of note is the note's update time; the sort tests in NoteListTest show
        // that larger values count as newer.
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 1000L),
                note("g2", "Beta", NB_HOME, 2000L), note("g3", "Gamma", NB_HOME, 3000L));
        signIn(startMain());
    }

    /** The repeated selection's history row is updated, not added again. */
    @Test
    public void historyListsDownloadsNewestFirstAndARepeatedSelectionKeepsOneRow() throws Exception {
        // One download of a single note and one of two notes give two history rows.
        download("Alpha");
        download("Beta", "Gamma");
        // A multi-note row joins its titles with a bare comma, while List.toString adds ", "
        // between rows; the later download, Beta,Gamma, is listed first.
        assertEquals("[Beta,Gamma, Alpha]", texts(openHistory(), R.id.tvNote).toString());

        // Downloading Alpha again moves its existing row to the top instead of adding a third row,
        // which the count of 2 below confirms.
        download("Alpha");
        assertEquals("[Alpha, Beta,Gamma]", texts(openHistory(), R.id.tvNote).toString());
        assertEquals(2, new HistoryModel(RuntimeEnvironment.getApplication()).selectHisotryAll().count());
    }

    /** A double is read by any case of its column's name; a column with no value is SQL NULL. */
    @Test
    public void historyColumnsReadAsDoubleByAnyCaseAndAnEmptyOneIsSqlNull() throws Exception {
        download("Alpha");
        HistoryEntity row = (HistoryEntity) new HistoryModel(RuntimeEnvironment.getApplication())
                .selectHisotryAll().get(0);
        // getDoubleValue looks the column up as "Created" and must return exactly the long created
        // value; a delta of 0 demands equality.
        assertEquals((double) row.getCreated(), row.getDoubleValue("Created"), 0);
        // A new HistoryEntity has no title set, so its SQL param is NULL, and selecting "<param>
        // IS NULL" yields a single row holding 1.
        String title = new HistoryEntity().get(HistoryEntity.COL_TITLE).getSqlParam();
        assertEquals("[1]", query("SELECT " + title + " IS NULL").toString());
    }

    @Test
    public void tappingAHistoryRowDownloadsThatSelectionAgain() throws Exception {
        // Beta,Gamma is downloaded first, so after Alpha it sits at position 1 in the newest-first
        // list.
        download("Beta", "Gamma");
        download("Alpha");
        long before = downloaded("g3");
        // The pause makes any re-download's timestamp strictly greater than before, so the
        // comparison below can't pass by equality.
        Thread.sleep(5);
        ListView list = openHistory();
        // Tapping position 1 picks the Beta,Gamma row, so the confirm dialog counts its 2 notes.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Download 2 notes?", dialogMessage());
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // runService runs the queued download so that the notes' downloaded times change.
        runService();

        assertTrue(downloaded("g2") > before && downloaded("g3") > before);
        assertEquals("[Beta,Gamma, Alpha]", texts(openHistory(), R.id.tvNote).toString());
    }

    @Test
    public void selectedHistoryRowsAreDeleted() throws Exception {
        download("Alpha");
        download("Beta");
        ListView list = openHistory();
        // A long press on position 1, the older Alpha row, starts action mode; menu item id 1
        // followed by confirming removes the selected row.
        longPress(list, 1);
        actionMode(list).getMenu().performIdentifierAction(1, 0);
        pressDialog(DialogInterface.BUTTON_POSITIVE);

        // The same ListView shows the deletion without reopening History.
        assertEquals("[Beta]", texts(list, R.id.tvNote).toString());
        assertEquals(1, new HistoryModel(RuntimeEnvironment.getApplication()).selectHisotryAll().count());
    }

    @Test
    public void rowsScrolledIntoViewShowTheirOwnSelection() throws Exception {
        // Ten one-note selections are saved straight through HistoryModel, bypassing the download
        // flow; the 2 ms pauses keep their save times distinct.
        HistoryModel model = new HistoryModel(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 10; i++) {
            NotesEntity note = new NotesEntity();
            note.setGuid("n" + i);
            note.setTitle("Note" + i);
            EntityCollection selection = new EntityCollection();
            selection.add(note);
            model.saveHistory(selection, null);
            Thread.sleep(2);
        }
        ListView list = openHistory();
        // Idling the main looper lets the list lay out its rows, so child 0 has a real height to
        // scroll by.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
        // Scrolling four row heights pushes rows off screen, so their views get reused for later
        // positions.
        list.scrollListBy(list.getChildAt(0).getHeight() * 4);
        idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Each visible child is compared with the item at its absolute position; a reused view
        // still showing an earlier row's text would fail here.
        for (int i = 0; i < list.getChildCount(); i++) {
            HistoryEntity row = (HistoryEntity) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            assertEquals(row.getNote_name_list(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.tvNote)).getText().toString());
        }
    }

    /**
     * Each call builds a new MainActivity and opens History from the drawer, so the rows are read
     * again from the database rather than reused from an earlier list.
     */
    private static ListView openHistory() {
        MainActivity main = startMain();
        click(main, R.id.llDrawerMenuHistory);
        assertEquals("History", main.getTitle().toString());
        return list(main);
    }

    private static long downloaded(String guid) {
        NotesEntity note = new NotesEntity();
        note.setGuid(guid);
        // Looks the note up by guid through the download model and returns its downloaded time;
        // get(0) requires that the note exists.
        return ((NotesEntity) App.getInstance().getDownloadModel().selectNote(note).get(0)).getDownloaded();
    }
}
