package net.calretor.everdrop.core;

import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.calretor.everdrop.core.util.Const;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App's rules: the download retry bound and the note search cache. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void retryIsSpentOnlyPastTheMaxCountAndFinishDownloadResetsIt() {
        App app = App.getInstance();
        for (int i = 0; i < Const.DOWNLOAD_RETRY_MAX_CNT; i++) {
            app.addRetryCnt();
            assertFalse(app.validRetry());
        }
        app.addRetryCnt();
        assertTrue(app.validRetry());
        app.finishDownload();
        assertFalse(app.validRetry());
        app.addRetryCnt();
        assertFalse(app.validRetry());
    }

    @Test
    public void repeatedNoteSearchIsAnsweredFromTheCacheOthersFromTheService() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 1000L));
        signIn(startMain());
        assertEquals("[Alpha] 1", findNotes(null, 0, 0));

        useAccount(mTmp.getRoot(), note("g2", "Beta", NB_WORK, 2000L), note("g3", "Bravo", NB_WORK, 3000L));
        assertEquals("[Alpha] 1", findNotes(null, 0, 0));
        assertEquals("[Beta] 1", findNotes(null, 0, 1));
        assertEquals("[Bravo] 1", findNotes("Brav", 0, 0));
        assertEquals("[Beta, Bravo] 2", findNotes(null, Const.SORT_ORDER_NOTE_UPDATED_ASC, 0));
        App.getInstance().clearCacheNote();
        assertEquals("[Bravo, Beta] 2", findNotes(null, 0, 0));
    }

    /** The titles App.findNotes gives for notebook Work and its total count. */
    private static String findNotes(String title, int sortOrder, int offset) {
        final List<String> answer = new ArrayList<String>();
        App.getInstance().findNotes(NB_WORK, null, title, sortOrder, offset, new Callback.OnCallbackEntityList() {
            @Override
            public void complete(EntityCollection result, Bundle bundle) {
                answer.add(result.toListString("title") + " " + bundle.getInt(Const.INTENT_TOTAL_CNT));
            }

            @Override
            public void errord(Exception ex) {
                answer.add(ex.toString());
            }
        });
        idle();
        assertEquals(1, answer.size());
        return answer.get(0);
    }
}
