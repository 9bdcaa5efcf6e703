/*
 * Robolectric tests of BrowserActivity, the note reader, started with the same intent the result
 * list builds when a row is tapped. setUp downloads two notes, so the reader works from files on
 * disk. Alpha in Work has two-line content; Beta in Home has an image and a source URL. The tests
 * check the HTML and base URL loaded into the WebView, the options menu items, how the
 * WebViewClient routes links, and that font size, zoom buttons and full screen carry over to the
 * next note.
 */
package net.calretor.everdrop.core;

import static net.calretor.everdrop.core.ResultListTest.*;
import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.net.URI;
import java.time.Duration;

import net.calretor.everdrop.core.activities.BrowserActivity;
import net.calretor.everdrop.core.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The note reader (BrowserActivity), opened as the result list opens it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private File mRoot;

    @Before
    public void setUp() throws Exception {
        // The root returned here is the folder the download writes into, one subfolder per note
        // guid.
        mRoot = prepareHost();
        useAccount(mTmp.getRoot(), note("g1", "Alpha", NB_WORK, 1000L).put("content",
                "<en-note><div>one\ntwo</div></en-note>"),
                withImage(note("g2", "Beta", NB_HOME, 2000L)).put("sourceURL", "https://example.com/beta"));
        signIn(startMain());
        download("Alpha", "Beta");
    }

    @Test
    public void readerShowsTheStyledNoteWithItsImagesAndSharesItOrOpensItsSource() throws Exception {
        // Row 0 is Beta, the more recently updated note, and its title becomes the activity title.
        BrowserActivity reader = open(0);
        assertEquals("Beta", reader.getTitle().toString());
        // The page is loaded as data with a base URL. Its HTML carries the note text and a style
        // rule that caps image width.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web(reader)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("<div>Beta</div>"));
        assertTrue("styled to the screen", page.data.contains("img{max-width:"));
        // The download stores the image in the note's own folder, named after the guid with
        // -img.png.
        File image = new File(mRoot, "g2/g2-img.png");
        assertTrue(image.exists());
        assertTrue(page.data.contains("src=\"" + image.getPath() + "\""));
        // Resolving the bare file name against the base URL must give that same file, so relative
        // image references load from the note's folder.
        assertEquals("relative image from the note's folder", image.getAbsoluteFile(),
                new File(URI.create(page.baseUrl).resolve("g2-img.png").getPath()).getAbsoluteFile());

        // Menu item 4 starts an ACTION_VIEW intent whose data is the saved HTML file as a file
        // URI.
        shadowOf(reader).clickMenuItem(4);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("file:///" + new File(mRoot, "g2/g2.html").getPath(), share.getDataString());

        // Item 7 opens another BrowserActivity, and that one loads the note's source URL directly.
        shadowOf(reader).clickMenuItem(7);
        BrowserActivity source = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("https://example.com/beta", shadowOf(web(source)).getLastLoadedUrl());

        // Item 7 appears only for notes with a source URL; Alpha has none, so its menu lacks it.
        assertNotNull(menu(reader).findItem(7));
        BrowserActivity alpha = open(1);
        assertNull("no source URL, no Source", menu(alpha).findItem(7));
        // The newline inside Alpha's div reaches the page unchanged.
        assertTrue("line breaks kept", shadowOf(web(alpha)).getLastLoadDataWithBaseURL().data
                .contains("<div>one\ntwo</div>"));
    }

    @Test
    public void imageLinksOpenInAViewerAndOtherLinksGoOut() throws Exception {
        BrowserActivity reader = open(0);
        WebView web = web(reader);
        String imageUrl = "file://" + new File(mRoot, "g2/g2-img.png").getPath();
        // Returning true means the reader handles the link itself. A file URL of the note's image
        // opens a new BrowserActivity that loads that URL, and its menu has no font-size item 8.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, imageUrl));
        Intent viewer = shadowOf(reader).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), viewer.getComponent().getClassName());
        BrowserActivity image = Robolectric.buildActivity(BrowserActivity.class, viewer).setup().get();
        assertEquals(imageUrl, shadowOf(web(image)).getLastLoadedUrl());
        assertNull(menu(image).findItem(8));

        // An outside web link is also taken over and passed to other apps as ACTION_VIEW.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/page"));
        Intent out = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/page", out.getDataString());

        // a link that no app handles leaves the reader on the page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, starting an intent nothing can handle fails as on a device;
        // the reader must absorb that and stay open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nosuchscheme:page"));
        assertFalse(reader.isFinishing());
    }

    @Test
    public void fontSizeZoomButtonsAndFullScreenAreKeptForTheNextNote() throws Exception {
        BrowserActivity reader = open(0);
        SeekBar bar = (SeekBar) reader.findViewById(R.id.sbSeek);
        // Item 8 shows the font-size bar; idling 100 ms lets the bar be laid out so it has a width
        // to drag across.
        shadowOf(reader).clickMenuItem(8);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.llSeek).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
        drag(bar, 0.75f);
        int size = bar.getProgress();
        // A drag to 75% of the width gives a progress above 20. That progress becomes the
        // WebView's default font size and is saved under KEY_BROWSER_FONT_SIZE.
        assertTrue(size > 20);
        assertEquals(size, web(reader).getSettings().getDefaultFontSize());
        assertEquals(size, PreferenceHelper.getInt(reader, "KEY_BROWSER_FONT_SIZE", -1));

        // Items 10 and 9 together turn on the zoom buttons and full screen; full screen hides the
        // action bar.
        shadowOf(reader).clickMenuItem(10);
        shadowOf(reader).clickMenuItem(9);
        assertFalse("full screen", reader.getActionBar().isShowing());

        // A fresh reader for the other note takes the size, the bar position, the zoom buttons and
        // full screen from the saved preferences.
        BrowserActivity next = open(1);
        assertEquals(size, web(next).getSettings().getDefaultFontSize());
        assertEquals(size, ((SeekBar) next.findViewById(R.id.sbSeek)).getProgress());
        assertTrue("zoom buttons", web(next).getSettings().getDisplayZoomControls());
        assertFalse("full screen kept", next.getActionBar().isShowing());
        // a long press on the page, which the WebView hands to its long-click listener
        shadowOf(web(next)).getOnLongClickListener().onLongClick(web(next));
        assertTrue(next.getActionBar().isShowing());
        // Leaving full screen is saved as well: the stored value is false, not the default true
        // passed here.
        assertFalse(PreferenceHelper.getBoolean(next, "KEY_BROWSER_FULL", true));
    }

    /** Taps the result list's row and starts the reader with the intent the app built. */
    private static BrowserActivity open(int row) {
        // A new MainActivity each time shows the downloaded notes. populateItems creates the row
        // views, so getChildAt returns the row being tapped.
        ListView list = list(startMain());
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BrowserActivity reader = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        idle();
        return reader;
    }

    private static WebView web(BrowserActivity reader) {
        return (WebView) reader.findViewById(R.id.wvBrowser);
    }

    private static Menu menu(BrowserActivity reader) {
        return shadowOf(reader).getOptionsMenu();
    }

    /** A finger put on the bar at this fraction of its width and lifted. */
    private static void drag(SeekBar bar, float fraction) {
        float x = bar.getWidth() * fraction;
        long time = SystemClock.uptimeMillis();
        // Down and up at the same x with no move between put the thumb at that fraction of the
        // width.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
