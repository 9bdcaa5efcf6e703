/*
 * Robolectric tests of the download flow, from choosing notes in MainActivity to DownloadService
 * writing them. A confirmed download finishes MainActivity and queues a service start. The tests
 * take that intent and run the service themselves. runService runs it to the end;
 * startServiceNoIdle runs only the start command, so a test can act while the notes' replies still
 * wait on the main looper. Results are read from files under the root prepareHost returns, from
 * queries on the notes and history tables, from notification 10 and from App's flags. Retry and
 * cancel are reached by building MainActivity from that notification's content intent.
 */
package net.calretor.everdrop.core;

import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.calretor.everdrop.core.activities.MainActivity;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.services.DownloadService;
import net.calretor.everdrop.core.util.Const;
import net.calretor.framework.app.data.entity.Entity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make BitmapFactory really decode and scale pixels, which the thumbnail size
 * check needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private File mRoot;

    @Before
    public void setUp() {
        mRoot = prepareHost();
    }

    @Test
    public void downloadIsRefusedWithAMessageUnlessOnlineSignedInIdleAndSomethingChosen() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 3000L));
        MainActivity main = startMain();
        signIn(main);
        View download = main.findViewById(R.id.btnDownload);
        // With nothing chosen, Download is disabled, and a Retry opened now is refused with the
        // empty-target message.
        assertEquals("Nothing selected", ((TextView) main.findViewById(R.id.tvSelection)).getText().toString());
        assertFalse(download.isEnabled());
        assertEquals(main.getString(R.string.empty_target), refusalOnRetry());

        tapRow(main, "Alpha");
        assertTrue(download.isEnabled());
        // Offline, pressing Download shows the network error instead of the confirmation.
        setNetwork(false);
        click(main, R.id.btnDownload);
        assertEquals(main.getString(R.string.err_connect_network), dialogMessage());
        setNetwork(true);

        // Once confirmed, the service has started but no note is fetched yet; a Retry at this
        // point is refused as already downloading.
        click(main, R.id.btnDownload);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        startServiceNoIdle();
        assertEquals(main.getString(R.string.err_downloading), refusalOnRetry());
        assertFalse(App.getInstance().isDownloading());

        // After logging out through a new MainActivity's drawer, Retry is refused with the
        // auth-failure message and no service is started.
        MainActivity result = startMain();
        click(result, R.id.llDrawerMenuLogout);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.err_download_auth_fail), refusalOnRetry());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void downloadWritesChosenAndTaggedNotesAndRefreshesResultList() throws Exception {
        useAccount(mTmp.getRoot(), withImage(note("g1", "Alpha", NB_WORK, 3000L)),
                note("g2", "Beta", NB_HOME, 2000L), note("g3", "Gamma", NB_WORK, 1000L, TAG_RED));
        MainActivity main = startMain();
        signIn(main);
        tapRow(main, "Alpha");
        tapRow(main, "Beta");
        // Choosing the tag red adds its notes: Gamma joins Alpha and Beta, hence three notes and
        // one tag in the confirmation.
        click(main, R.id.llDrawerMenuTag);
        tapRow(main, "red");

        click(main, R.id.btnDownload);
        assertEquals("Download 3 notes, including the notes of 1 tags?", dialogMessage());
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming finishes the chooser; a new MainActivity shows an empty result list until the
        // service has run.
        assertTrue(main.isFinishing());

        MainActivity result = startMain();
        assertEquals(0, list(result).getCount());
        runService();

        String html = read(new File(mRoot, "g1/g1.html"));
        assertTrue(html, html.contains("Alpha"));
        // The saved HTML refers to the image by its absolute path inside the note's folder.
        assertTrue(html, html.contains("src=\"" + new File(mRoot, "g1/g1-img.png").getPath() + "\""));
        assertTrue(new File(mRoot, "g1/g1-img.png").length() > 0);
        Bitmap thumb = BitmapFactory.decodeFile(new File(mRoot, "g1/thumbnail.png").getPath());
        // The thumbnail is scaled so its longer side is 120 pixels, which is why real bitmap
        // decoding is needed.
        assertEquals(120, Math.max(thumb.getWidth(), thumb.getHeight()));
        assertTrue(read(new File(mRoot, "g2/g2.html")).contains("Beta"));
        assertTrue(read(new File(mRoot, "g3/g3.html")).contains("Gamma"));

        assertEquals(3, query("SELECT guid FROM notes").size());
        assertEquals(new File(mRoot, "g1/thumbnail.png").getPath(),
                query("SELECT path_thumbnail FROM notes WHERE guid = 'g1'").get(0));
        // The tag choice is kept in history as the tag guid list, here the single guid t1.
        assertEquals(1, query("SELECT id FROM history WHERE tag_guid_list = 't1'").size());
        assertEquals("Download complete", notificationTitle());
        // Once the service finishes, the same result list shows all three notes.
        assertEquals(3, list(result).getCount());
        assertFalse(App.getInstance().isDownloading());
    }

    @Test
    public void noteGoneFromAccountIsMarkedInErrorAndTheOthersDownload() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 3000L),
                note("g2", "Beta", NB_WORK, 2000L), note("g3", "Gamma", NB_WORK, 1000L));
        MainActivity main = chooseAndConfirm("Alpha", "Beta", "Gamma");
        // Row 1 is Beta (rows are newest first). The service updates this same entity object, so
        // its status can be read after the run.
        NotesEntity beta = (NotesEntity) list(main).getItemAtPosition(1);
        // Beta is removed from the account after the download was queued but before the service
        // runs.
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 3000L),
                note("g3", "Gamma", NB_WORK, 1000L));

        runService();

        // The missing note gets the error status, no folder and no row. The other notes still
        // download and the run reports completion.
        assertEquals(Const.DOWNLOAD_STATUS_ERR, beta.getDownload_status().intValue());
        assertFalse(new File(mRoot, "g2").exists());
        assertTrue(new File(mRoot, "g1/g1.html").exists());
        assertTrue(new File(mRoot, "g3/g3.html").exists());
        assertEquals(Arrays.asList("g1", "g3"), query("SELECT guid FROM notes ORDER BY guid"));
        assertEquals("Download complete", notificationTitle());
        assertFalse(App.getInstance().isDownloading());
    }

    @Test
    public void serviceRunsInTheForegroundAndPausesWhenTheTagLookupFails() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 3000L, TAG_RED));
        MainActivity main = startMain();
        signIn(main);
        click(main, R.id.llDrawerMenuTag);
        tapRow(main, "red");
        click(main, R.id.btnDownload);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The service can no longer answer: its account is gone.
        System.setProperty("evernote.account", new File(mTmp.getRoot(), "gone.json").getPath());

        // The start command alone calls startForeground with a titled notification that has a
        // small icon.
        Notification foreground = shadowOf(startServiceNoIdle()).getLastForegroundNotification();
        assertNotNull(foreground.getSmallIcon());
        assertEquals("Starting download", foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Once the queued work runs, the failed tag lookup leaves the download paused rather than
        // running.
        idle();
        assertFalse(App.getInstance().isDownloading());
        assertTrue(App.getInstance().isPause());
        assertEquals("Download paused", notificationTitle());
    }

    @Test
    public void cancelFromNotificationStopsBeforeTheNextNote() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 3000L),
                note("g2", "Beta", NB_WORK, 2000L), note("g3", "Gamma", NB_WORK, 1000L));
        chooseAndConfirm("Alpha", "Beta", "Gamma");
        startServiceNoIdle();
        // The notification counts from 1 and names Gamma, so notes are taken oldest first: Gamma,
        // Beta, then Alpha.
        assertEquals("Downloading 1/3: Gamma", notificationTitle());

        // The user taps the notification while the first note downloads, and confirms.
        ActivityController<MainActivity> cancel =
                Robolectric.buildActivity(MainActivity.class, notificationIntent()).create();
        // The confirmation appears during create and reports 0, since Gamma's reply is still
        // waiting on the looper.
        assertEquals("0 notes have been downloaded so far. Cancel the download?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rest of the lifecycle runs after confirming; idle then lets the pending replies
        // arrive.
        cancel.start().postCreate(null).resume().visible();
        idle();

        // The notes fetched before the cancel went through are kept; the next one is never fetched.
        assertEquals(Arrays.asList("g2", "g3"), query("SELECT guid FROM notes ORDER BY guid"));
        assertFalse(new File(mRoot, "g1").exists());
        // The toast is built from the app's toast layout, so its text is read from tvToast.
        assertEquals("Download canceled after 2 notes.", ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tvToast)).getText().toString());
        assertFalse(App.getInstance().isDownloading());
    }

    @Test
    public void offlineDownloadPausesAndRetryFromNotificationResumes() throws Exception {
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 3000L),
                note("g2", "Beta", NB_WORK, 2000L), note("g3", "Gamma", NB_WORK, 1000L));
        chooseAndConfirm("Alpha", "Beta", "Gamma");
        startServiceNoIdle();
        // The first note arrives and the second is asked for; then the network drops.
        shadowOf(Looper.getMainLooper()).runOneTask();
        setNetwork(false);
        idle();

        // Losing the network mid-run pauses the download, and the two notes already finished stay
        // stored.
        assertTrue(App.getInstance().isPause());
        assertEquals("Download paused", notificationTitle());
        assertEquals(Arrays.asList("g2", "g3"), query("SELECT guid FROM notes ORDER BY guid"));

        setNetwork(true);
        Intent retry = notificationIntent();
        // The paused notification's content intent carries the retry flag.
        assertTrue(retry.getBooleanExtra("INTENT_KEY_DOWNLOAD_RETRY", false));
        // Android replaces a reused PendingIntent's extras (FLAG_UPDATE_CURRENT); Robolectric merges them.
        retry.removeExtra("INTENT_KEY_DOWNLOAD_CANCEL");
        Robolectric.buildActivity(MainActivity.class, retry).setup();
        // The resumed run adds Alpha, completes and clears the pause flag, and the history still
        // has a single row for the whole download.
        runService();

        assertEquals(Arrays.asList("g1", "g2", "g3"), query("SELECT guid FROM notes ORDER BY guid"));
        assertEquals("Download complete", notificationTitle());
        assertFalse(App.getInstance().isPause());
        assertEquals(1, query("SELECT id FROM history").size());
    }

    // ---------------------------------------------------------------------------------------

    /** MainActivity opened from the Retry notification; the alert it shows. */
    private static String refusalOnRetry() {
        // The dialog from before is kept so a stale dialog cannot pass for the refusal.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Intent retry = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("INTENT_KEY_DOWNLOAD_RETRY", true);
        Robolectric.buildActivity(MainActivity.class, retry).setup();
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        return dialogMessage();
    }

    /** Signs in, taps these rows of the note list, presses Download and confirms. */
    static MainActivity chooseAndConfirm(String... titles) {
        MainActivity main = startMain();
        signIn(main);
        for (String title : titles) {
            tapRow(main, title);
        }
        click(main, R.id.btnDownload);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        return main;
    }

    /** The service's start command alone, so the notes' replies are still waiting on the looper. */
    private static DownloadService startServiceNoIdle() {
        // Takes the queued service intent, so a later getNextStartedService sees only newer
        // starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    private static Intent notificationIntent() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 10 is the one the download posts; its saved content intent is what tapping
        // it would start.
        return shadowOf(shadowOf(nm).getNotification(10).contentIntent).getSavedIntent();
    }

    static void tapRow(Activity activity, String title) {
        ListView list = list(activity);
        // Rows exist only after layout; measuring and laying out at 480x1600 gives the list child
        // views to click.
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
        }
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Entity && title.equals(((Entity) item).getValue("title"))) {
                // getChildAt counts from the first visible row, so the position is shifted by
                // getFirstVisiblePosition.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        fail("no row " + title);
    }

    private static String notificationTitle() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(10);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
