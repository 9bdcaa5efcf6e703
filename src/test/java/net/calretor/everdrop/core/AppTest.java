/*
 * Robolectric tests of App's retry limit and its note search cache, plus the framework's Manager
 * readings (running services, front task, free memory) and DeviceUtil's device ID. The cache test
 * changes the account's notes between searches. An unchanged answer therefore proves it came from
 * the cache, and a changed one that it came from the service. The findNotes helper drains the
 * looper and expects exactly one callback per search.
 */
package net.calretor.everdrop.core;

import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calretor.everdrop.core.services.DownloadService;
import net.calretor.everdrop.core.util.Const;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;
import net.calretor.framework.system.Manager;
import net.calretor.framework.util.DeviceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App's rules: the download retry bound and the note search cache; the framework's system readings. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void retryIsSpentOnlyPastTheMaxCountAndFinishDownloadResetsIt() {
        App app = App.getInstance();
        // Each of the first DOWNLOAD_RETRY_MAX_CNT increments leaves validRetry false, since it
        // tests count > max; the next one turns it true.
        for (int i = 0; i < Const.DOWNLOAD_RETRY_MAX_CNT; i++) {
            app.addRetryCnt();
            assertFalse(app.validRetry());
        }
        app.addRetryCnt();
        assertTrue(app.validRetry());
        // finishDownload sets the count back to 0, so one more increment is under the limit again.
        app.finishDownload();
        assertFalse(app.validRetry());
        app.addRetryCnt();
        assertFalse(app.validRetry());
    }

    @Test
    public void repeatedNoteSearchIsAnsweredFromTheCacheOthersFromTheService() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 1000L));
        signIn(startMain());
        // The answer is the titles plus the Bundle's total count; this first answer is what later
        // identical searches get back.
        assertEquals("[Alpha] 1", findNotes(null, 0, 0));

        useAccount(mTmp.getRoot(), note("g2", "Beta", NB_WORK, 2000L), note("g3", "Bravo", NB_WORK, 3000L));
        // The account now holds Beta and Bravo only, yet the same search still gives Alpha,
        // because the key is unchanged.
        assertEquals("[Alpha] 1", findNotes(null, 0, 0));
        // Offset, title and sort order are each part of the key, so changing any one of them
        // reaches the service. With sort 0, Bravo (3000) comes before Beta (2000), and offset 1
        // skips Bravo.
        assertEquals("[Beta] 1", findNotes(null, 0, 1));
        assertEquals("[Bravo] 1", findNotes("Brav", 0, 0));
        // The ascending sort reverses the order to Beta then Bravo.
        assertEquals("[Beta, Bravo] 2", findNotes(null, Const.SORT_ORDER_NOTE_UPDATED_ASC, 0));
        // Once the notes cache is emptied, the first search goes to the service again and sees the
        // current notes, newest first.
        App.getInstance().clearCacheNote();
        assertEquals("[Bravo, Beta] 2", findNotes(null, 0, 0));
    }

    /** The framework's readings of the system, and a device ID file left empty. */
    @Test
    public void systemReadingsAndTheDeviceIdOfAnEmptyFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DownloadService.class);
        // A running entry for DownloadService is placed on the shadow ActivityManager, so
        // isServiceRunning finds it by class.
        shadowOf(am).setServices(Collections.singletonList(running));
        assertTrue(Manager.isServiceRunning(app, DownloadService.class));
        // With no recent tasks, getFrontTaskName gives the empty string.
        assertEquals("no recent task", "", Manager.getFrontTaskName(app));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1572864 bytes is 1.5 x 1024 x 1024, so getFreeMemoryDouble reports megabytes: 1.5.
        memory.availMem = 1572864L;
        shadowOf(am).setMemoryInfo(memory);
        assertEquals(1.5, Manager.getFreeMemoryDouble(app), 0);

        // An existing but empty ID file must not be taken as an ID. getDeviceID makes a
        // 36-character one and stores it, since the second call returns the same value.
        assertTrue(new File(app.getFilesDir(), "device").createNewFile()); // a write that failed
        DeviceUtil device = new DeviceUtil(app);
        String id = device.getDeviceID("device");
        assertEquals(36, id.length());
        assertEquals("stored", id, device.getDeviceID("device"));
    }

    /** The titles App.findNotes gives for notebook Work and its total count. */
    private static String findNotes(String title, int sortOrder, int offset) {
        // The callback may run at once from the cache, or later when idle() runs queued work;
        // either way exactly one answer must arrive.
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
