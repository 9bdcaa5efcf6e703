/*
 * Builds the account file each test uses and prepares the Robolectric host, then gives short ways
 * to drive and read the app. Account JSON is built with note, withImage and useAccount (addTag
 * only after useAccount), and the service finds the file through the evernote.account system
 * property. prepareHost and startMain set up in-line AsyncTask work before activities run, and
 * every click or dialog press ends with idle() so main-thread work finishes before the test reads
 * the screen. runService runs the download service that the app started, and query reads the app's
 * SQLite database.
 */
package net.calretor.everdrop.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evernote.client.android.SignInActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.calretor.everdrop.core.activities.MainActivity;
import net.calretor.everdrop.core.services.DownloadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What the tests share: an account file of the test's own for the stand-in service, and the
 * host's part (network state, free space, in-line AsyncTask work, delivering the sign-in result,
 * running the download service, idling the main looper), and reading the app's screens and database.
 * The account has notebooks nb1 "Work" and nb2 "Home", tags t1 "red" and t2 "blue", user 42.
 */
public final class TestSupport {

    /**
     * The guids below match the notebooks and tags that useAccount always writes.
     */
    public static final String NB_WORK = "nb1";
    public static final String NB_HOME = "nb2";
    public static final String TAG_RED = "t1";
    public static final String TAG_BLUE = "t2";

    private TestSupport() {
    }

    /** A note of the account; updated also gives its created time. */
    public static JSONObject note(String guid, String title, String notebookGuid, long updated,
            String... tagGuids) throws Exception {
        // created and updated are both set to the same value, and the body is a div holding the
        // note's title.
        return new JSONObject().put("guid", guid).put("title", title)
                .put("notebookGuid", notebookGuid).put("tagGuids", new JSONArray(tagGuids))
                .put("created", updated).put("updated", updated)
                .put("content", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>Body of "
                        + title + "</div></en-note>");
    }

    /** The note with the stand-in's sample image as its one resource. */
    public static JSONObject withImage(JSONObject note) throws Exception {
        // Written into the en-media tag so the note's content refers to its one resource.
        String hash = "04768e00d49ff56f207deaaa14efa40a";
        // The image path is relative to the working directory and stored as an absolute path; the
        // resource guid is the note's guid plus "-img".
        note.put("resources", new JSONArray().put(new JSONObject()
                .put("file", new File("stubs/evernote-account/sample.png").getAbsolutePath())
                .put("mime", "image/png").put("guid", note.getString("guid") + "-img")));
        // Replaces the content so the body holds the title and the image reference.
        return note.put("content", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>"
                + note.getString("title") + "</div><en-media type=\"image/png\" hash=\"" + hash
                + "\"/></en-note>");
    }

    /** Writes the account with these notes to dir and points the stand-in service at it. */
    public static void useAccount(File dir, JSONObject... notes) throws Exception {
        JSONObject account = new JSONObject()
                .put("user", new JSONObject().put("id", 42).put("username", "tester")
                        .put("name", "Test User").put("shardId", "s1"))
                .put("notebooks", new JSONArray()
                        .put(new JSONObject().put("guid", NB_WORK).put("name", "Work"))
                        .put(new JSONObject().put("guid", NB_HOME).put("name", "Home")))
                .put("tags", new JSONArray()
                        .put(new JSONObject().put("guid", TAG_RED).put("name", "red"))
                        .put(new JSONObject().put("guid", TAG_BLUE).put("name", "blue")))
                .put("notes", new JSONArray(java.util.Arrays.asList(notes)));
        File file = new File(dir, "account.json");
        // Overwrites any account.json already in dir.
        Files.write(file.toPath(), account.toString().getBytes("UTF-8"));
        // Points later service calls at this file; a later call replaces it.
        System.setProperty("evernote.account", file.getAbsolutePath());
    }

    /** Adds a tag to the account that useAccount wrote. */
    public static void addTag(String guid, String name) throws Exception {
        // Reads back the file that useAccount set in the property; if it was never set, new
        // File(null) throws.
        File file = new File(System.getProperty("evernote.account"));
        JSONObject account = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        account.getJSONArray("tags").put(new JSONObject().put("guid", guid).put("name", name));
        Files.write(file.toPath(), account.toString().getBytes("UTF-8"));
    }

    /** AsyncTask work run in line, room on the download volume, a network; the app's download folder. */
    public static File prepareHost() {
        // AsyncTask work runs at once on the calling thread instead of being queued.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Gives the Downloads volume 100000 blocks, all free and available.
        ShadowStatFs.registerStats(downloads, 100000, 100000, 100000);
        setNetwork(true);
        // The returned folder is Downloads/<package name>.
        return new File(downloads, RuntimeEnvironment.getApplication().getPackageName());
    }

    /** A new start of MainActivity; its AsyncTask work (the result list's load) runs in line. */
    public static MainActivity startMain() {
        // Set here as well, so a test that never calls prepareHost also gets in-line AsyncTask
        // work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finishes work the activity posted while starting, such as showing the loaded list.
        idle();
        return activity;
    }

    /** Drawer Login, the stand-in sign-in, and its result delivered back to MainActivity. */
    public static void signIn(MainActivity main) {
        click(main, R.id.llDrawerMenuLogin);
        // The sign-in activity that the drawer's Login item starts for a result.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity signInActivity = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        // Robolectric does not deliver results between activities, so the sign-in's result code is
        // handed back by hand.
        shadowOf(main).receiveResult(signIn, shadowOf(signInActivity).getResultCode(), null);
        idle();
    }

    public static void click(Activity activity, int viewId) {
        // Throws NullPointerException when the activity has no view with this id.
        View view = activity.findViewById(viewId);
        view.performClick();
        idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    public static void pressDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicking the button closes the dialog and runs its listener; idle() then runs what the
        // listener posted.
        dialog.getButton(which).performClick();
        idle();
    }

    /** The message of the latest alert dialog. */
    public static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Runs the DownloadService the app started, as the system would. */
    public static void runService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails when the app started no service.
        assertNotNull(intent);
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        // Runs the service's create and one start command synchronously, with flags 0 and start id
        // 1.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** The activity's list (R.id.list). */
    public static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    /** The first column of each row of the app's database for this query. */
    public static List<String> query(String sql) {
        // Opened read-only so the test cannot change the app's data.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("ev2.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<String>();
        // The cursor is closed by try-with-resources before the finally block closes the database.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return rows;
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network that is available, and connected or disconnected as asked.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    public static void idle() {
        // Runs only tasks due now; delayed ones wait until the clock is advanced, as longPress
        // does with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
