/*
 * Robolectric tests of TargetActivity, the list of everything chosen for download. It is opened
 * from MainActivity's summary line for a result with request code 1, and lists the chosen notes
 * first and then the chosen tags. The test opens it, unchecks rows, and closes it with Cancel or
 * OK, delivering the result back to MainActivity by hand. It then checks that Cancel leaves the
 * targets as they were, while OK drops the unchecked ones from the download model and from the
 * summary. openTargets and closeWith share the started intent through a one-element array.
 */
package net.calretor.everdrop.core;

import static java.util.Arrays.asList;
import static net.calretor.everdrop.core.NoteListTest.*;
import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;

import net.calretor.everdrop.core.activities.MainActivity;
import net.calretor.everdrop.core.activities.TargetActivity;
import net.calretor.framework.app.data.entity.EntityCollection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TargetTest {

    /**
     * Holds this test's account.json.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** Taps the summary line and opens the target list the app asks for. */
    private static TargetActivity openTargets(MainActivity main, ShadowActivity.IntentForResult[] started) {
        click(main, R.id.tvSelection);
        // Stored in the caller's array so closeWith can later answer the same intent.
        started[0] = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started[0].requestCode);
        // Built from the app's own intent, as the system would start it.
        TargetActivity target = Robolectric.buildActivity(TargetActivity.class, started[0].intent)
                .setup().get();
        idle();
        return target;
    }

    private static boolean checked(Activity activity, int row) {
        // The row index counts laid-out children, so it is only meaningful for rows on screen.
        return ((CheckBox) list(activity).getChildAt(row).findViewById(R.id.cbCheck)).isChecked();
    }

    private static void closeWith(MainActivity main, TargetActivity target, int button,
            ShadowActivity.IntentForResult started) {
        click(target, button);
        // Both buttons must finish the activity.
        assertTrue(target.isFinishing());
        // Robolectric does not deliver results between activities, so the target's result code is
        // handed to MainActivity here.
        shadowOf(main).receiveResult(started.intent, shadowOf(target).getResultCode(), null);
        idle();
    }

    @Test
    public void uncheckedTargetsAreDroppedOnOkAndKeptOnCancel() throws Exception {
        useAccount(mTmp.getRoot(), manyNotes(12));
        MainActivity main = openList(R.id.llDrawerMenuNote);
        // Chooses all 12 notes.
        menu(main, R.id.action_select_all);
        click(main, R.id.llDrawerMenuTag);
        // Row 1 of the tag list is red (blue is row 0).
        shadowOf(list(main)).performItemClick(1);
        assertEquals("Selected: 12 notes 1 tags", summary(main));

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TargetActivity target = openTargets(main, started);
        List<String> titles = titles(target);
        // 12 note rows and 1 tag row.
        assertEquals(13, titles.size());
        // Notes come first with Note 11 at the top and Note 0 at index 11, then the tag.
        assertEquals(asList("Note 11", "Note 0", "red"), asList(titles.get(0), titles.get(11), titles.get(12)));
        ListView rows = list(target);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.faNoteTitle).getVisibility());
        // as a finger scrolls: rows leaving the screen are reused for the rows coming in
        for (int i = 0; i < 20 && rows.getLastVisiblePosition() < 12; i++) {
            // Scrolls in steps of 60 pixels, at most 20 times, until the last row (the tag) is on
            // screen.
            rows.scrollListBy(60);
            idle();
        }
        // The last laid-out child is the tag row, which may reuse a view that held a note.
        View tagRow = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals(View.VISIBLE, tagRow.findViewById(R.id.faTagTitle).getVisibility());
        // A reused row must hide the note title it showed before.
        assertEquals(View.GONE, tagRow.findViewById(R.id.faNoteTitle).getVisibility());
        // Back to the top so row indexes match list positions again.
        scrollTo(rows, 0);
        assertTrue(checked(target, 0) && checked(target, 1));
        // Unchecks Note 11.
        shadowOf(rows).performItemClick(0);
        idle();
        assertFalse(checked(target, 0));
        closeWith(main, target, R.id.btnCancel, started[0]);
        // Cancel discarded the unchecked row, so the summary still counts 12 notes.
        assertEquals("Selected: 12 notes 1 tags", summary(main));

        // Reopened from the targets as they are now, with Note 11 checked again.
        target = openTargets(main, started);
        shadowOf(list(target)).performItemClick(0);
        closeWith(main, target, R.id.btnOk, started[0]);
        // OK applies the unchecked row, so one note fewer is counted.
        assertEquals("Selected: 11 notes 1 tags", summary(main));
        EntityCollection kept = App.getInstance().getDownloadModel().getTargetAll();
        // Note 0 and the tag red remain; n11, the note unchecked at the top, is gone.
        assertTrue(kept.containRow("n0") && kept.containRow(TAG_RED));
        assertFalse(kept.containRow("n11"));
    }
}
