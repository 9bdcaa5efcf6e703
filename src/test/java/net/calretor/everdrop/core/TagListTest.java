/*
 * Robolectric tests of the drawer's tag list: filtering as the user types, tapping rows to add or
 * remove tags from the download targets, the refresh wait dialog when the service fails, and the
 * note count in the download dialog. Each test writes its account with useAccount and opens the
 * list through openList from NoteListTest, whose titles, summary, list and menu helpers it also
 * uses. The account always has the tags red and blue, plus any added with addTag.
 */
package net.calretor.everdrop.core;

import static java.util.Arrays.asList;
import static net.calretor.everdrop.core.NoteListTest.*;
import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;

import java.io.File;
import java.util.List;

import net.calretor.everdrop.core.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TagListTest {

    /**
     * Holds this test's account.json.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** Types into the tag SearchView and waits for the list filter, which runs on its own thread. */
    private static void type(MainActivity main, String text, List<String> expected) throws Exception {
        ((SearchView) main.findViewById(R.id.searchView1)).setQuery(text, false);
        // Polls at most 500 times at 10 ms, about five seconds, idling each time so the filter's
        // result posted to the main thread reaches the list.
        for (int i = 0; i < 500 && !expected.equals(titles(main)); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checks again so a timeout fails with the expected and actual titles.
        assertEquals(expected, titles(main));
    }

    @Test
    public void tagListFiltersAsYouTypeAndTapsToggleTargets() throws Exception {
        useAccount(mTmp.getRoot(), note("a", "Alpha", NB_WORK, 1000L, TAG_RED));
        MainActivity main = openList(R.id.llDrawerMenuTag);
        assertEquals("Tags", main.getTitle().toString());
        // Both account tags are listed even though only red is used, and blue comes first although
        // the account declares red first.
        assertEquals(asList("blue", "red"), titles(main));

        type(main, "re", asList("red"));
        ListView list = list(main);
        // With "re" typed, row 0 is red.
        shadowOf(list).performItemClick(0);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cbCheck)).isChecked());
        // The summary is padded with runs of spaces, so they are collapsed before comparing.
        assertEquals("Selected: 1 tags", summary(main).replaceAll(" +", " ").trim());
        // With the filter cleared, row 0 is blue and red stays checked.
        type(main, "", asList("blue", "red"));
        shadowOf(list).performItemClick(0);
        assertEquals("Selected: 2 tags", summary(main).replaceAll(" +", " ").trim());
        // Row 1 is red; tapping it again removes it, so only blue remains.
        shadowOf(list).performItemClick(1);
        assertEquals("Selected: 1 tags", summary(main).replaceAll(" +", " ").trim());
        assertTrue(App.getInstance().getDownloadModel().getTargetAll().containRow(TAG_BLUE));
    }

    @Test
    public void refreshThatTheServiceFailsClosesTheWaitDialog() throws Exception {
        useAccount(mTmp.getRoot(), note("a", "Alpha", NB_WORK, 1000L, TAG_RED));
        MainActivity main = openList(R.id.llDrawerMenuTag);
        // The service can no longer answer: its account is gone.
        System.setProperty("evernote.account", new File(mTmp.getRoot(), "gone.json").getPath());

        // The refresh opens a wait dialog; the service fails because its account file does not
        // exist.
        menu(main, R.id.action_refresh);

        // The wait dialog was closed even though the refresh failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadCountsNotesCarryingAnyOfTheChosenTags() throws Exception {
        useAccount(mTmp.getRoot(), note("a", "Alpha", NB_WORK, 1000L, TAG_RED),
                note("b", "Beta", NB_HOME, 2000L, TAG_BLUE),
                note("c", "Gamma", NB_HOME, 3000L, TAG_RED, TAG_BLUE),
                note("d", "Delta", NB_HOME, 4000L));
        MainActivity main = openList(R.id.llDrawerMenuTag);
        // Rows 0 and 1 are blue and red, so both tags are chosen.
        shadowOf(list(main)).performItemClick(0);
        shadowOf(list(main)).performItemClick(1);
        click(main, R.id.btnDownload);
        // Alpha (red), Beta (blue) and Gamma (both) make 3: Gamma is counted once, and Delta has
        // no tag.
        assertEquals("Download 3 notes, including the notes of 2 tags?", dialogMessage());
    }

    @Test
    public void downloadCountsTheNotesOfATagWhoseNameHasASpace() throws Exception {
        useAccount(mTmp.getRoot(), note("a", "Alpha", NB_WORK, 1000L, "t3"),
                note("b", "Beta", NB_HOME, 2000L, TAG_RED));
        // Added after useAccount, so Alpha's tag t3 exists in the account under the name "to do".
        addTag("t3", "to do");
        MainActivity main = openList(R.id.llDrawerMenuTag);
        DownloadTest.tapRow(main, "to do");
        click(main, R.id.btnDownload);
        // Only Alpha carries "to do".
        assertEquals("Download 1 notes, including the notes of 1 tags?", dialogMessage());
    }
}
