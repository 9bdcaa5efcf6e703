/*
 * Robolectric tests of the main activity. They cover the fragment shown at start, the drawer in
 * its signed-in and signed-out states, what sign-in stores, version recording, cancelled sign-in,
 * sign-out, points, help and the ad footer. setUp installs a one-note account; each test then
 * builds its own activity with startMain and drives it with clicks and dialog buttons. The helpers
 * at the end read the fragment in the main content frame and the drawer's views, and some tests
 * also read preferences and database tables directly to check what sign-in stored.
 */
package net.calretor.everdrop.core;

import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import java.io.File;

import net.calretor.everdrop.core.activities.BrowserActivity;
import net.calretor.everdrop.core.activities.MainActivity;
import net.calretor.everdrop.core.activities.fragments.HistoryListFragment;
import net.calretor.everdrop.core.activities.fragments.NoteListListFragment;
import net.calretor.everdrop.core.activities.fragments.ResultListFragment;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: start, drawer sign-in and sign-out, help, the ad footer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * The application context that PreferenceHelper reads from and writes to.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 1000L, TAG_RED));
    }

    @Test
    public void startShowsResultListWithSignedOutDrawer() {
        MainActivity main = startMain();
        assertTrue(current(main) instanceof ResultListFragment);
        assertEquals("version:1.0(1)", text(main, R.id.tvVersion));
        assertSignedOutDrawer(main);
        // signed out, the version is not recorded
        assertFalse(main.updateCurrentVersion());
        assertEquals("0", PreferenceHelper.getString(mApp, PreferenceHelper.KEY_INSTALL_VER, "0"));
    }

    @Test
    public void signInStoresAccountDataShowsUserAndOpensNoteList() {
        MainActivity main = startMain();
        signIn(main);
        assertFalse(PreferenceHelper.isFirstLogin(mApp));
        // Besides the account's two notebooks, sign-in stores an entry with guid 1 titled All
        // notebooks; ordering by guid puts "1" before "nb1".
        assertEquals("[1 All notebooks, nb1 Work, nb2 Home]",
                query("SELECT guid || ' ' || title FROM notebooks ORDER BY guid").toString());
        // Ordered by title, so blue (t2) comes before red (t1).
        assertEquals("[t2 blue, t1 red]",
                query("SELECT guid || ' ' || title FROM tags ORDER BY title").toString());
        // The users row holds guid, user id, user name and a starting point balance of 50.
        assertEquals("[42 tester Test User 50]",
                query("SELECT guid || ' ' || user_id || ' ' || user_name || ' ' || point FROM users")
                        .toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llDrawerMenuLogined).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llDrawerMenuLogouted).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llDrawerMenuUser).getVisibility());
        assertEquals("(tester)", text(main, R.id.tvUserId));
        assertEquals("Test User", text(main, R.id.tvUserName));
        assertEquals("50", text(main, R.id.tvPoint));
        assertTrue(main.findViewById(R.id.llDrawerMenuNote).isEnabled());
        assertTrue(main.findViewById(R.id.llDrawerMenuTag).isEnabled());
        assertTrue(current(main) instanceof NoteListListFragment);
    }

    @Test
    public void signInWhoseUserCannotBeFetchedClosesTheWaitDialog() {
        MainActivity main = startMain();
        // With the network off, fetching the user fails; the wait dialog must still be dismissed
        // and the result list stays on screen.
        setNetwork(false);
        signIn(main);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(current(main) instanceof ResultListFragment);
    }

    @Test
    public void signedInStartRecordsTheInstalledVersion() {
        // The first start signs in, and the second start, already signed in, records the current
        // version "1.0(1)".
        signIn(startMain());
        MainActivity main = startMain();
        assertEquals("1.0(1)", PreferenceHelper.getString(mApp, PreferenceHelper.KEY_INSTALL_VER, "0"));
        // With the stored version equal to the current one, updateCurrentVersion returns false;
        // with an older stored version it returns true and overwrites it.
        assertFalse(main.updateCurrentVersion());
        PreferenceHelper.saveString(mApp, PreferenceHelper.KEY_INSTALL_VER, "0.9");
        assertTrue(main.updateCurrentVersion());
        assertEquals("1.0(1)", PreferenceHelper.getString(mApp, PreferenceHelper.KEY_INSTALL_VER, "0"));
    }

    @Test
    public void cancelledSignInClosesTheAppOnlyTheFirstTime() throws Exception {
        // Pointing the account property at a file that does not exist makes sign-in cancel, and on
        // a first login that finishes the activity.
        System.setProperty("evernote.account", new File(mTmp.getRoot(), "missing.json").getPath());
        MainActivity first = startMain();
        signIn(first);
        assertTrue(first.isFinishing());

        // A real account is restored; after a completed sign-in and sign-out, the same cancelled
        // sign-in only leaves the drawer signed out.
        useAccount(mTmp.getRoot());
        MainActivity main = startMain();
        signIn(main);
        click(main, R.id.llDrawerMenuLogout);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        System.setProperty("evernote.account", new File(mTmp.getRoot(), "missing.json").getPath());
        signIn(main);
        assertFalse(main.isFinishing());
        assertSignedOutDrawer(main);
    }

    @Test
    public void startOnTheNoteListWhileDownloadingShowsTheResultList() {
        App.getInstance().setDownloading(true);
        // The extra asks for the DOWNLOAD_NOTE fragment, but because a download is running the
        // result list is shown instead.
        Intent intent = new Intent(mApp, MainActivity.class).putExtra("intent_key_start_fragment",
                MainActivity.FragmentType.DOWNLOAD_NOTE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertTrue(current(main) instanceof ResultListFragment);
        // Back on this screen must not close the app.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
    }

    @Test
    public void signOutReturnsToResultListWithSignedOutDrawer() {
        MainActivity main = startMain();
        signIn(main);
        click(main, R.id.llDrawerMenuLogout);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(current(main) instanceof ResultListFragment);
        assertSignedOutDrawer(main);
        // Sign-out clears the App's login state as well as the drawer.
        assertFalse(App.getInstance().isLogin());
    }

    @Test
    public void signingInAgainKeepsTheUsersPoints() throws Exception {
        MainActivity main = startMain();
        signIn(main);
        // 50 minus 20 leaves 30; using 100 from 30 stops at 0 instead of going negative; adding 7
        // then gives 7.
        App.getInstance().getUserModel().usePoint(20);
        assertEquals(30, App.getInstance().getUserModel().getUserPoint());
        App.getInstance().getUserModel().usePoint(100);
        assertEquals(0, App.getInstance().getUserModel().getUserPoint());
        App.getInstance().getUserModel().addPoint(7);
        click(main, R.id.llDrawerMenuLogout);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        signIn(main);
        // After signing out and in again the balance stays at 7 instead of returning to the
        // account's 50, both on screen and in the users table.
        assertEquals("7", text(main, R.id.tvPoint));
        assertEquals("[7]", query("SELECT point FROM users").toString());
    }

    @Test
    public void helpOpensTheHelpPageInTheReader() {
        MainActivity main = startMain();
        click(main, R.id.llDrawerMenuHelp);
        // Help starts BrowserActivity and passes the help page as a serialized NotesEntity whose
        // html path is a web address.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        NotesEntity page = (NotesEntity) intent.getSerializableExtra("INTENT_KEY_ENTITY");
        assertEquals("http://help.example/ev2/", page.getPath_html());
        // Building the reader from that same intent checks that its WebView loads the address it
        // was given.
        BrowserActivity reader = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = (WebView) reader.findViewById(R.id.wvBrowser);
        assertEquals("http://help.example/ev2/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void adFooterShowsBannerUntilPurchased() {
        MainActivity main = startMain();
        LinearLayout footer = (LinearLayout) main.findViewById(R.id.llAdFooter);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Before any purchase the footer holds exactly one child, the banner, and it is shown.
        assertEquals(1, footer.getChildCount());
        assertTrue(footer.getChildAt(0).isShown());

        // Once the purchase flag is saved, the footer is checked again after the next fragment
        // switch, here to History, and is hidden.
        PreferenceHelper.saveBoolean(mApp, PreferenceHelper.KEY_PURCHASE, true);
        click(main, R.id.llDrawerMenuHistory);
        assertTrue(current(main) instanceof HistoryListFragment);
        assertEquals(View.GONE, main.findViewById(R.id.llAdFooter).getVisibility());
    }

    /**
     * Signed out: the signed-in group and the user panel are hidden, the signed-out group is
     * shown, and the note and tag entries are disabled.
     */
    private void assertSignedOutDrawer(MainActivity main) {
        assertEquals(View.GONE, main.findViewById(R.id.llDrawerMenuLogined).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llDrawerMenuLogouted).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llDrawerMenuUser).getVisibility());
        assertFalse(main.findViewById(R.id.llDrawerMenuNote).isEnabled());
        assertFalse(main.findViewById(R.id.llDrawerMenuTag).isEnabled());
    }

    /**
     * The fragment currently placed in the main content frame.
     */
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flMaincontent);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
