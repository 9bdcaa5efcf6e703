package net.calretor.everdrop.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.evernote.client.android.SignInActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.calretor.everdrop.core.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests share: an account file of the test's own for the stand-in service, and the
 * host's part (network state, delivering the sign-in result, idling the main looper).
 * The account has notebooks nb1 "Work" and nb2 "Home", tags t1 "red" and t2 "blue", user 42.
 */
public final class TestSupport {

    public static final String NB_WORK = "nb1";
    public static final String NB_HOME = "nb2";
    public static final String TAG_RED = "t1";
    public static final String TAG_BLUE = "t2";

    private TestSupport() {
    }

    /** A note of the account; updated also gives its created time. */
    public static JSONObject note(String guid, String title, String notebookGuid, long updated,
            String... tagGuids) throws Exception {
        return new JSONObject().put("guid", guid).put("title", title)
                .put("notebookGuid", notebookGuid).put("tagGuids", new JSONArray(tagGuids))
                .put("created", updated).put("updated", updated)
                .put("content", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>Body of "
                        + title + "</div></en-note>");
    }

    /** The note with the stand-in's sample image as its one resource. */
    public static JSONObject withImage(JSONObject note) throws Exception {
        String hash = "04768e00d49ff56f207deaaa14efa40a";
        note.put("resources", new JSONArray().put(new JSONObject()
                .put("file", new File("stubs/evernote-account/sample.png").getAbsolutePath())
                .put("mime", "image/png").put("guid", note.getString("guid") + "-img")));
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
        Files.write(file.toPath(), account.toString().getBytes("UTF-8"));
        System.setProperty("evernote.account", file.getAbsolutePath());
    }

    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Drawer Login, the stand-in sign-in, and its result delivered back to MainActivity. */
    public static void signIn(MainActivity main) {
        click(main, R.id.llDrawerMenuLogin);
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity signInActivity = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        shadowOf(main).receiveResult(signIn, shadowOf(signInActivity).getResultCode(), null);
        idle();
    }

    public static void click(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        view.performClick();
        idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    public static void pressDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
