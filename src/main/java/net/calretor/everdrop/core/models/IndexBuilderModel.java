/*
 * Renders every downloaded note into one static HTML page named index.html under the download
 * root. build reads all notes from the DownloadModel singleton and fills HTML_NOTE_ITEM once per
 * note by placeholder replacement. It splices the joined items into HTML_NOTE and hands the page
 * to release. release writes the file and records the outcome in ReleasePath, which callers read
 * after build returns.
 */
package net.calretor.everdrop.core.models;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.entities.HistoryEntity;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.util.StringUtil;

public class IndexBuilderModel extends ModelBase {

    /**
     * The page shell. Its single %item% slot receives all rendered items concatenated together.
     */
    static final String HTML_NOTE = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta name='viewport' content='target-densitydpi=device-dpi, width=device-width, user-scalable=yes' /><style type='text/css'>body{font-size:200%;}li p{\tfont-size:70%;}</style></head><body><ul>%item%<ul></body></html>";
    /**
     * The per-note template. repleace fills each placeholder once, in the order title, content,
     * downloaded, media.
     */
    static final String HTML_NOTE_ITEM = "<li><h5>%title%<span>%downloaded%<span></h5>%media%<p>%content%</p></li>";
    /**
     * The thumbnail wrapper. Its %media% receives the encoded thumbnail path, and the finished div
     * then replaces the item's own %media%.
     */
    static final String HTML_MEDIA_CONTAINER = "<div><img src='%media%' style='max-width:100%;' /></div>";

    HistoryEntity mhistory;
    EntityCollection mnotes;

    /**
     * Set by release: the written file path on success, or "" when writing failed.
     */
    public String ReleasePath = "";

    private HashMap<HistoryEntity, EntityCollection> mHistoryEntityCollection = new LinkedHashMap<HistoryEntity, EntityCollection>();

    /**
     * コンストラクタ
     *
     * @param context アプリケーションコンテキスト
     */
    public IndexBuilderModel(Context context) {
        super(context);
    }

    public void setup(HistoryEntity history) {
        mhistory = history;
    }

    public void addNote(NotesEntity note) {
        // The collection is created lazily on the first added note.
        if (mnotes == null) {
            mnotes = new EntityCollection();
        }

        mnotes.add(note);
    }

    private void addHistory(HistoryEntity history, EntityCollection downloadNote) {
        mHistoryEntityCollection.put(history, downloadNote);
    }

    public void build() {
        DownloadModel downloadModel = App.getInstance().getDownloadModel();

        //ダウンロード済みノート一覧
        EntityCollection notes = downloadModel.selectNoteAll();

        StringBuilder listhtml = new StringBuilder();
        for (Map.Entry<String, Entity> entry : notes.getRowCollection()) {
            NotesEntity noteentry = (NotesEntity) entry.getValue();
            StringBuilder item = new StringBuilder(HTML_NOTE_ITEM);

            String searchitem = "%title%";
            // The link target and title are HTML-encoded before insertion, while the note content
            // on the next step is inserted as stored.
            String replace = "<a href='" + htmlEncode(noteentry.getPath_html()) + "'>" + htmlEncode(noteentry.getTitle()) + "</a>";
            repleace(item, searchitem, replace);

            searchitem = "%content%";
            replace = noteentry.getContent();
            repleace(item, searchitem, replace);

            searchitem = "%downloaded%";
            // The downloaded timestamp, a long, is formatted into display text by DateUtil.
            replace = DateUtil.ConvertLongToDateString(noteentry.getDownloaded());
            repleace(item, searchitem, replace);

            searchitem = "%media%";
            if (!StringUtil.isEmpty(noteentry.getPath_thumbnail())) {
                StringBuilder clip = new StringBuilder(HTML_MEDIA_CONTAINER);
                replace = htmlEncode(noteentry.getPath_thumbnail());
                repleace(clip, searchitem, replace);

                replace = clip.toString();
                repleace(item, searchitem, replace);
            } else {
                // Without a thumbnail the placeholder is replaced with nothing, so no literal
                // %media% reaches the page.
                repleace(item, searchitem, "");
            }

            listhtml.append(item.toString());
        }

        StringBuilder root = new StringBuilder(HTML_NOTE);
        String searchitem = "%item%";
        int startIndex,endIndex;
        // HTML_NOTE is a constant that contains %item%, so indexOf always finds it here and needs
        // no check.
        startIndex = root.indexOf(searchitem);
        endIndex = startIndex + searchitem.length();
        root.replace(startIndex, endIndex, listhtml.toString());

        release(root.toString());
    }

    /**
     * Maps null to empty text. Otherwise it relies on TextUtils.htmlEncode to escape <, >, &, '
     * and ".
     */
    private static String htmlEncode(String value) {
        if (value == null) {
            return "";
        }
        return TextUtils.htmlEncode(value);
    }

    /**
     * Only the first occurrence of the placeholder is replaced. If the placeholder is absent, the
     * template is left unchanged.
     */
    private void repleace(StringBuilder template, String placeholder, String replace) {
        int startIndex, endIndex;
        startIndex = template.indexOf(placeholder);
        if (startIndex >= 0) {
            endIndex = startIndex + placeholder.length();
            template.replace(startIndex, endIndex, replace);
        }
    }

    /**
     * This is static, so the index location can be found without running build. It resolves to the
     * download root joined with "index.html".
     */
    public static String getReleasePath() {
        DownloadModel downloadModel = App.getInstance().getDownloadModel();
        String filename = "index.html";
        return new File(downloadModel.getDownloadRootPath(), filename).getPath();
    }

    private void release(String html) {
        String path = getReleasePath();

        FileOutputStream fos;
        BufferedWriter bw = null;

        try {
            // FileOutputStream truncates any existing index.html, so each build fully replaces the
            // previous page.
            fos = new FileOutputStream(path);
            // No charset is given, so the platform default is used; on Android that is UTF-8,
            // matching the page's meta tag.
            bw = new BufferedWriter(new OutputStreamWriter(fos));

            bw.write(html);
            bw.flush();

            // The path is recorded only after write and flush both succeed.
            ReleasePath = path;

        } catch (Exception e) {
            e.printStackTrace();
            ReleasePath = "";

        } finally {
            if (bw != null) {
                try {
                    // Closing the BufferedWriter also closes the wrapped OutputStreamWriter and
                    // FileOutputStream.
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
