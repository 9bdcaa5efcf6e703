/*
 * Checks that IndexBuilderModel writes index.html into the host root and lists only downloaded
 * notes. The test downloads two of three notes with DownloadTest's helper and runs the queued
 * service before building the index. It then reads the file as UTF-8 to check the link order, the
 * escaping of link text, Alpha's thumbnail and Beta's body text.
 */
package net.calretor.everdrop.core;

import static net.calretor.everdrop.core.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import net.calretor.everdrop.core.models.IndexBuilderModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexBuilderTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void indexListsDownloadedNotesNewestFirstWithLinksAndThumbnails() throws Exception {
        File root = prepareHost();
        // Alpha has the newest update time (3000), so its link must come before Beta's; Gamma is
        // never downloaded.
        useAccount(mTmp.getRoot(), withImage(note("g1", "Alpha", NB_WORK, 3000L)),
                note("g2", "Beta & Co", NB_HOME, 2000L), note("g3", "Gamma", NB_WORK, 1000L));
        DownloadTest.chooseAndConfirm("Alpha", "Beta & Co");
        runService();

        IndexBuilderModel model = new IndexBuilderModel(RuntimeEnvironment.getApplication());
        model.build();

        File index = new File(root, "index.html");
        assertEquals(index.getPath(), model.ReleasePath);
        String html = new String(Files.readAllBytes(index.toPath()), "UTF-8");
        int alpha = html.indexOf("<a href='" + new File(root, "g1/g1.html").getPath() + "'>Alpha</a>");
        // The ampersand in "Beta & Co" must appear as &amp; in the link text.
        int beta = html.indexOf("<a href='" + new File(root, "g2/g2.html").getPath() + "'>Beta &amp; Co</a>");
        // indexOf returns -1 when the text is missing, so alpha > 0 also proves that Alpha's link
        // exists; the whole html is the failure message.
        assertTrue(html, alpha > 0 && beta > alpha);
        assertTrue(html, html.contains("<img src='" + new File(root, "g1/thumbnail.png").getPath() + "'"));
        assertTrue(html, html.contains("Body of Beta"));
        // A note that was never downloaded must not appear in the index at all.
        assertFalse(html, html.contains("Gamma"));
    }
}
