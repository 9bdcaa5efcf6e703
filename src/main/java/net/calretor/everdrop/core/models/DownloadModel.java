/*
 * Manages a batch download of notes: it holds the user's selected notes and tags, checks the
 * preconditions and the point balance, starts DownloadService, then fetches notes one at a time
 * through EvernoteModel. Each note is saved as an HTML file plus image files under the public
 * Downloads folder and recorded in the notes table. actionDownloadStart confirms with the user and
 * starts the service. download() saves the history, expands tags into notes, and then runs a
 * callback-driven chain in downloadNoteItemSingle. The chain shares state with the App singleton:
 * the downloading, pause and cancel flags and the DownloadingCnt cursor. All progress is shown
 * through one notification whose builder is created by showNoiceDownloadStart.
 */
package net.calretor.everdrop.core.models;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.evernote.client.android.EvernoteUtil;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.thrift.transport.TTransportException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.activities.BrowserActivity;
import net.calretor.everdrop.core.activities.MainActivity;
import net.calretor.everdrop.core.activities.PaymentActivity;
import net.calretor.everdrop.core.entities.HistoryEntity;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.entities.TagsEntity;
import net.calretor.everdrop.core.exception.ValidateException;
import net.calretor.everdrop.core.models.comparetor.NotesEntityComparator;
import net.calretor.everdrop.core.services.DownloadService;
import net.calretor.everdrop.core.util.Const;
import net.calretor.everdrop.core.util.network.NetworkUtil;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.system.Manager;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.util.FileUtil;
import net.calretor.framework.util.ImageUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.ViewUtil;

public class DownloadModel extends ModelBase {
    IndexBuilderModel mIndexBuilderModel;
    /**
     * Selected notes keyed by guid. During a download they are also read by position: get(int)
     * with App's DownloadingCnt as the index, so their order decides download order. finish()
     * clears them.
     */
    EntityCollection mTargetNotes;
    /**
     * Selected tags keyed by guid. Before note downloading starts, downloadTag resolves them into
     * notes, and the tags are then cleared.
     */
    EntityCollection mTargetTags;
    /**
     * Set by startSercie and read by stopService; while it is still null, stopService does
     * nothing.
     */
    Intent mIntentDownloadService = null;
    /**
     * One builder shared by every notice method, so each update keeps the settings (icon, intent,
     * progress) that earlier calls left on it. showNoiceDownloadStart replaces it. Every notice
     * method except showNoticeDownloadFinish and showNoticeCanceling uses it without a null check,
     * so the start notice must be shown first.
     */
    NotificationCompat.Builder mNotifyBuilder;
    NotificationManager mNotifyManager;

    /**
     * Every notice is posted under this one id, so each call replaces the previous notification
     * instead of adding another.
     */
    public static final int NOTIFY_DOWNLOAD = 10;

    public DownloadModel(Context context) {
        super(context);
    }

    public Intent getIntentDownloadSercice() {
        return mIntentDownloadService;
    }

    /**
     * Replaces the whole selection. Unlike addConditionNote, it does not set the checked flag or
     * the WAIT status on the entries.
     */
    public void setConditionNote(EntityCollection entityCollction) {
        mTargetNotes = entityCollction;
    }

    /**
     * Membership is tested by guid key, so a different NotesEntity instance with the same guid
     * counts as contained. Returns false while no selection exists.
     */
    public boolean containCondition(NotesEntity notesEntity) {
        boolean ret = false;

        if (mTargetNotes != null) {
            String key = notesEntity.getGuid();
            if (mTargetNotes.containRow(key)) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean containConditionTag(TagsEntity tagsEntity) {
        boolean ret = false;

        if (mTargetTags != null) {
            String key = tagsEntity.getGuid();
            if (mTargetTags.containRow(key)) {
                ret = true;
            }
        }
        return ret;
    }

    public void removeConditionNote(NotesEntity notesEntity) {
        // The guard makes removal a no-op for entries that are not selected and for a null
        // collection.
        if (containCondition(notesEntity)) {
            mTargetNotes.remove(notesEntity);
        }
    }

    public void removeConditionTag(TagsEntity tagsEntity) {
        // Same guard as the note variant: it also avoids dereferencing a null mTargetTags.
        if (containConditionTag(tagsEntity)) {
            mTargetTags.remove(tagsEntity);
        }
    }

    /**
     * ダウンロードの結果を保存する
     *
     * @param entity
     */
    private void updateInsert(NotesEntity entity) {
        // Stamps the download time before choosing between insert and update, so both paths store
        // it. The choice comes from a guid lookup: no row means insert. Exceptions are printed and
        // swallowed, so a database failure never breaks the download chain that calls this.
        try {
            EntityCollection res = selectNote(entity);
            entity.setDownloaded(Calendar.getInstance().getTimeInMillis());
            if (res == null || res.count() <= 0) {
                insert(entity);
            } else {
                update(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 対象となるメモの取得
     *
     * @param entity 対象にするノート
     * @return 検索結果
     */
    public EntityCollection selectNote(NotesEntity entity) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT * FROM ").append("notes");
        // sqlEscapeString wraps the guid in single quotes and doubles any embedded quotes, so the
        // value is inserted as one SQL string literal.
        sb.append(" WHERE  ").append("guid").append(" = ").append(DatabaseUtils.sqlEscapeString(entity.getGuid()));
        sb.append(";");

        // 問い合わせ実行
        return mDataAcceser.select(sb, new NotesEntity());
    }

    public EntityCollection selectNoteAll() {
        // The -1 sort type keeps the database order (updated descending). The empty strings and
        // null make every optional filter below skip.
        return selectNoteAll(-1, "",null,"");
    }

    /**
     * シンプルリストビューのデータを取得します
     *
     * @return 検索結果
     */
    public EntityCollection selectNoteAll(int sortType, String noitebookGuid, EntityCollection tagCollection, String searchText) {

        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT * FROM ").append("notes");
        // The always-true "1 = 1" lets each optional filter be appended as " AND ..." without
        // tracking whether it is the first condition.
        sb.append(" WHERE 1 = 1 ");
        // テキストサーチ
        if (!StringUtil.isEmpty(searchText)) {
            sb.append(" AND ").append("title").append(" LIKE ").append(DatabaseUtils.sqlEscapeString("%" + searchText + "%"));
        }
        // ノートブック
        if (!StringUtil.isEmpty(noitebookGuid)) {
            sb.append(" AND ").append("notebook_guid").append("=").append(DatabaseUtils.sqlEscapeString(noitebookGuid));
        }
        // タグ
        if (tagCollection != null && tagCollection.count() > 0) {
            // All tag keys go into a single LIKE pattern rather than one clause per tag. For keys
            // a and b the pattern is "%a%%b%", which matches a tags value where a appears and b
            // appears somewhere after it, in collection order.
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String, Entity> row : tagCollection.getRowCollection()) {
                String tag = row.getKey();
                buf.append("%").append(tag).append("%");
            }
            sb.append(" AND ").append("tags").append(" LIKE ").append(DatabaseUtils.sqlEscapeString(buf.toString()));
        }
        sb.append(" ORDER BY  ").append("updated").append(" DESC;");

        // 問い合わせ実行
        EntityCollection res = mDataAcceser.select(sb, new NotesEntity());
        // For any sort type other than -1, the database order is discarded and the rows are
        // re-sorted in memory by NotesEntityComparator.
        if (sortType != -1) {
            res = applySort(res, sortType, new NotesEntityComparator(sortType));
        }

        return res;
    }

    /**
     * レコードの追加
     *
     * @param noteEntity 追加するデータ
     */
    protected void insert(NotesEntity noteEntity) throws Exception {
        super.insert(noteEntity);
    }

    public int getTargetNoteCnt() {
        // A selection that was never created counts as zero, the same as an empty one.
        return mTargetNotes == null ? 0 : mTargetNotes.count();
    }

    public int getTargetTagCnt() {
        return mTargetTags == null ? 0 : mTargetTags.count();
    }

    /**
     * チェックしたアイテムを保存しておく領域に追加します。
     *
     * @param notesEntity 設定したいエントリ
     */

    public void addConditionNote(NotesEntity notesEntity) {
        // A null entity is ignored. A new entry is marked WAIT and checked so list rows and
        // getDownloadStatus show it as queued. The collection is created lazily on the first add.
        if (notesEntity != null) {
            if (mTargetNotes == null) {
                mTargetNotes = new EntityCollection();
            }
            notesEntity.setDownload_status(Const.DOWNLOAD_STATUS_WAIT);
            notesEntity.setChecked(true);
            mTargetNotes.add(notesEntity.getGuid(), notesEntity);
        }
    }

    public void addConditionTag(TagsEntity tagEntity) {
        if (tagEntity != null) {
            if (mTargetTags == null) {
                mTargetTags = new EntityCollection();
            }
            // Tags get no download status, only the checked flag, because they are turned into
            // notes before downloading.
            tagEntity.setChecked(true);
            mTargetTags.add(tagEntity.getGuid(), tagEntity);
        }
    }


    public void toggleConditionNote(NotesEntity entity) {
        // The entity's own checked flag decides the direction, not membership in the selection, so
        // the flag and the collection need to stay in step.
        if (!entity.isCheckd()) {
            addConditionNote(entity);
            entity.setChecked(true);
        } else {
            removeConditionNote(entity);
            entity.setChecked(false);
        }
    }

    public void toggleConditionTag(TagsEntity entity) {
        // Same flag-driven toggle as for notes.
        if (!entity.isCheckd()) {
            addConditionTag(entity);
            entity.setChecked(true);
        } else {
            removeConditionTag(entity);
            entity.setChecked(false);
        }
    }

    /**
     * ダウンロードを開始する
     *
     * @return 開始できない（検証エラー）時はfalse
     */
    public boolean download() {

        // A validation failure returns false before any flag, history or notification changes.
        try {
            validDownload();
        } catch (ValidateException e) {
            return false;
        }

        // Once this is set, validDownloadHistory rejects any further start with err_downloading
        // until pause() or App.finishDownload resets it.
        App.getInstance().setDownloading(true);
        // 一時停止からの再開では、履歴は保存済みで並びも反転済み
        if (!App.getInstance().isPause()) {
            HistoryModel historyModel = new HistoryModel(mContext);
            historyModel.saveHistory(mTargetNotes, mTargetTags);

            // Reversing again on a resume would flip the order back while DownloadingCnt still
            // points into it, so the run would continue with a different note than the one it
            // paused on.
            if (mTargetNotes != null) {
                mTargetNotes = mTargetNotes.reverse();
            }
        }

        // 通知領域の通知を表示する。
        showNoiceDownloadStart();

        // The flags are cleared only after the isPause() test above, because that test needs the
        // value from before this run.
        App.getInstance().setCancelDownload(false);
        App.getInstance().setPause(false);

        // タグのダウンロードを行う場合にはまずタグを解析する
        if (getTargetTagCnt() > 0) {
            showNoticeAnalyzeTag();
            downloadTag();
        } else {
            downloadNote();
        }

        return true;
    }

    private void downloadTag() {
        // タグからノートを取得してダウンロード対象に追加する
        EvernoteModel evernoteModel = App.getInstance().getEvernoteModel();
        // Every note found for the tags is added with WAIT status, the tags are cleared, and the
        // note chain starts. On failure the tags stay selected and the run is paused, so a retry
        // analyses them again.
        evernoteModel.findNoteByTag(mTargetTags, new Callback.OnCallbackEntityList() {
            @Override
            public void complete(EntityCollection res, Bundle data) {
                for (Map.Entry<String, Entity> entity : res.getRowCollection()) {
                    NotesEntity notesEntity = (NotesEntity) entity.getValue();
                    addConditionNote(notesEntity);
                }
                // タグ条件の値はクリアする
                clearTargetTag();
                // ノートのダウンロードをおこなう
                downloadNote();
            }

            @Override
            public void errord(Exception ex) {
                ex.printStackTrace();
                // 再開できるように一時停止にする
                pause();
            }
        });

    }

    /**
     * ノートのダウンロードを行う
     */
    private void downloadNote() {

        // The manager is null only when this model instance has never shown the start notice; the
        // check ensures the builder exists before downloading notices are posted.
        if (mNotifyManager == null) {
            showNoiceDownloadStart();
        }

        // With no notes (for example, tags that matched nothing), no fetch is started from here.
        if (getTargetNoteCnt() >= 1) {
            EvernoteModel evernoteModel = App.getInstance().getEvernoteModel();
            // The total is captured once. Notes added to the selection later do not extend this
            // run, and every callback compares DownloadingCnt against this value.
            int noteCntMax = getConditionCnt();
            downloadNoteItemSingle(evernoteModel, noteCntMax);
        }
    }

    private void downloadNoteItemMulti(EvernoteModel evernoteModel, int noteCntMax) {
        // ダウンロードする
        for (Map.Entry<String, Entity> row : mTargetNotes.getRowCollection()) {

            final NotesEntity note = (NotesEntity) row.getValue();

            if (App.getInstance().DownloadingCnt == 0) {
                // 最初の1回目だけ更新する
                showNoticeDownloading(note.getTitle(), App.getInstance().DownloadingCnt);
            }
            String noteGuid = note.getGuid();
            evernoteModel.getNote(noteGuid, new Callback.OnCallbackNote() {
                @Override
                public void errord(Exception exception) {
                    exception.printStackTrace();
                }

                @Override
                public void complete(Note noteresult) {
                    // downloadのインクリメント
                    if (App.getInstance().DownloadingCnt + 1 >= noteCntMax) {
                        actionDownloadItemAll(noteresult);
                    } else {
                        actionDownloadItem(noteresult, App.getInstance().DownloadingCnt);
                        App.getInstance().DownloadingCnt++;
                    }
                }
            });
        }
    }

    private void downloadNoteItemSingle(final EvernoteModel evernoteModel, final int noteCntMax) {
        // The chain's cursor is App's DownloadingCnt, not a local index. A null result means the
        // index is past the end or the selection has been cleared.
        NotesEntity target = ((NotesEntity) mTargetNotes.get(App.getInstance().DownloadingCnt));
        if (target == null) {
            // 最後の引数によってはもれることがある
            finish();
            return;
        }

        final NotesEntity note;

        // シングルでのダウンロード時の処理。
        if (App.getInstance().isCancelDownload) {
            // キャンセルが入っていたらダウンロードを行わない
            actionDownloadCancel();
            finish();
            return;
        } else if (App.getInstance().DownloadingCnt > 0) {
            UserModel userModel = App.getInstance().getUserModel();
            userModel.getUserPoint();
        }
        note = target;
        // noteを1件だけ取得して、保存が完了したら
        // 次のデータを呼び出すようにする

        // downloadしつつ画面更新も表示する
        showNoticeDownloading(note.getTitle(), App.getInstance().DownloadingCnt);

        // 1件ずつダウンロード
        note.setDownload_status(Const.DOWNLOAD_STATUS_DOWNLOADING);
        String noteGuid = note.getGuid();
        // Each callback either advances DownloadingCnt and calls this method again, retries the
        // same index, pauses, or finishes. Worked run with three notes: index 0 completes, so the
        // count becomes 1 and item 0 is stored; index 1 completes, so the count becomes 2 and item
        // 1 is stored; index 2 completes, so the count becomes 3, reaches the maximum, and
        // actionDownloadItemAll finishes.
        evernoteModel.getNote(noteGuid, new Callback.OnCallbackNote() {

            @Override
            public void errord(Exception ex) {

                // The network and transport cases pause without advancing DownloadingCnt, so a
                // later resume starts again from this same note.
                if (!NetworkUtil.isConnectNetwork(mContext)) {
                    pause();
                    LogWriter.debug("NetworkError");
                } else if (ex.getCause().getClass().getName().equals(TTransportException.class.getName())) {
                    // ひとまずNetworkErrorでエラー
                    pause();
                    LogWriter.debug("TTransportException");
                } else {
                    // ステータスの更新
                    LogWriter.debug("Error" + ex.getCause().getClass().getName());
                    // A failure on the last note ends the run directly; the entry is not marked as
                    // an error.
                    if (App.getInstance().DownloadingCnt + 1 >= noteCntMax) {
                        finish();
                        return;
                    }

                    // レート制限以外のシステムエラーも、このノートをエラーにして次へ進む
                    if (!ex.getCause().getClass().getName().equals(EDAMSystemException.class.getName())
                            || ((EDAMSystemException) ex.getCause()).getErrorCode() != EDAMErrorCode.RATE_LIMIT_REACHED) {
                        NotesEntity note = ((NotesEntity) mTargetNotes.get(App.getInstance().DownloadingCnt));
                        // インデックスだけアップデートする
                        App.getInstance().DownloadingCnt++;
                        if (note == null) {
                            finish();
                        } else {
                            LogWriter.debug("getNote failed:" + note.getTitle() + ":" + ex.getStackTrace());
                            note.setDownload_status(Const.DOWNLOAD_STATUS_ERR);
                            // ここで次のダウンロードがへ移動する
                            downloadNoteItemSingle(evernoteModel, noteCntMax);

                        }
                    } else {
                        // On a rate limit the cursor is not advanced. The same note is either
                        // retried after the server's wait or the run ends once validRetry returns
                        // true after addRetryCnt.
                        EDAMSystemException eex = (EDAMSystemException) ex.getCause();
                        if (eex.getErrorCode() == EDAMErrorCode.RATE_LIMIT_REACHED) {
                            int seconds = eex.getRateLimitDuration();
                            LogWriter.error("RateLimitDuration:" + seconds);
                            // RateLimitの表示
                            App.getInstance().addRetryCnt();
                            if (App.getInstance().validRetry()) {
                                // フィニッシュしてエラー表示（finishの完了通知で上書きされないように後で出す）
                                String title = mContext.getString(R.string.err_download_title);
                                String content = mContext.getString(R.string.err_download_retry);
                                // finish posts the completion notice under the same id, so the
                                // error notice has to be posted afterwards or the completion
                                // notice would replace it.
                                finish();
                                showNoticeError(title, content);
                            } else {
                                // 待機してリトライする
                                if (seconds > Const.DOWNLOAD_RETRY_MAX_WAIT_SEC) {
                                    showNoticeRateLimitReachedWait(seconds);
                                }
                                // 待機時間は秒。コールバックはメインスレッドなので止めずに遅延実行する
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadNoteItemSingle(evernoteModel, noteCntMax);
                                    }
                                }, seconds * 1000L);
                            }
                        }
                    }
                }
            }

            @Override
            public void complete(Note noteresult) {
                // downloadのインクリメント
                App.getInstance().DownloadingCnt++;
                if (App.getInstance().DownloadingCnt >= noteCntMax) {
                    // 最後の1件であれば終了処理を行う
                    actionDownloadItemAll(noteresult);
                } else {
                    actionDownloadItem(noteresult, App.getInstance().DownloadingCnt - 1);
                    downloadNoteItemSingle(evernoteModel, noteCntMax);
                }

            }
        });
    }

    /**
     * ダウンロードの終了後の処理を行う
     */
    private void finish() {
        // The steps run in this order: account work, offline data store, App state reset, clearing
        // both selections (which turns later lookups by index into null), stopping the service,
        // the completion notice, and last the INTENT_ACTION_DOWNLOAD_COMPLETE broadcast.
        usePoint();

        App.getInstance().getEvernoteModel().storeUseOfflineData();

        App.getInstance().finishDownload();

        clearTargetTag();
        clearTargetNote();

        stopService();
        // 終了通知を表示する
        showNoticeDownloadFinish();
        // ブロードキャストを送信する
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Const.INTENT_ACTION_DOWNLOAD_COMPLETE);
        mContext.sendBroadcast(broadcastIntent);
    }

    private void pause() {
        // Idleにして継続可能であることを表示する
        showNoticeRetryWaiting();
        App.getInstance().setDownloading(false);
        App.getInstance().setPause(true);
    }


    /**
     * ポイントの消費処理（現在はユーザモデルの取得のみ）
     */
    private void usePoint() {
        App.getInstance().getUserModel();
    }

    /**
     * サービスの停止
     */
    private void stopService() {
        LogWriter.debug("downloadmodel:stop service");
        if (mIntentDownloadService != null) {
            mContext.stopService(mIntentDownloadService);
        }
    }

    private void startSercie() {
        // The intent is kept so stopService can later stop the same service.
        mIntentDownloadService = new Intent(mContext, DownloadService.class);
        mContext.startService(mIntentDownloadService);

    }

    /**
     * タグ情報の削除
     */
    private void clearTargetTag() {
        if (mTargetTags != null) {
            mTargetTags.clear();
        }
    }

    /**
     * ノートのクリア
     */
    private void clearTargetNote() {
        if (mTargetNotes != null) {
            mTargetNotes.clear();
        }

    }

    /**
     * 通知バーに終了通知をだす
     */
    public void showNoticeDownloadFinish() {
        // The builder is created lazily here because this notice can be shown without a start
        // notice. The progress call with zeros removes the bar, auto-cancel dismisses the notice
        // on tap, and the tap opens MainActivity on the RESULT fragment.
        String title = mContext.getString(R.string.downloading_note_finish_title);
        String content = mContext.getString(R.string.downloading_note_finish_content);

        Intent foregroundIntent = getResultListIntent();
        PendingIntent foregroundPendingIntent = PendingIntent.getActivity(
                mContext,
                0, foregroundIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (mNotifyBuilder == null) {
            mNotifyBuilder = new NotificationCompat.Builder(mContext);
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        mNotifyBuilder.setContentIntent(foregroundPendingIntent);
        mNotifyBuilder.setContentTitle(title);
        mNotifyBuilder.setContentText(content);
        mNotifyBuilder.setTicker(content);
        mNotifyBuilder.setProgress(0, 0, false);
        mNotifyBuilder.setOngoing(false);
        mNotifyBuilder.setAutoCancel(true);
        mNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
        mNotifyManager.notify(NOTIFY_DOWNLOAD, mNotifyBuilder.build());
    }

    public void showShareBrowser(String htmlPath) {
        Intent intent = getShareShowBrowserIntent(htmlPath);
        mContext.startActivity(intent);
    }

    public Intent getShareShowBrowserIntent(String htmlPath) {
        String url = htmlPath;
        if (url.indexOf("http") < 0 && url.indexOf("file:///") < 0) {
            // 先頭にプロトコルがなければfile:///を付与する
            url = "file:///" + url;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        String mimetype = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension("html");
        // The MIME type is looked up for the html extension, so the viewer is chosen as for an
        // HTML page whatever the path ends with.
        i.setDataAndType(Uri.parse(url), mimetype);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public void showBrowserFromSource(String url) {
        NotesEntity entity = new NotesEntity();
        entity.setPath_html(url);
        showBrowser(entity);
    }

    public void showBrowser(String url) {
        NotesEntity entity = new NotesEntity();
        entity.setPath_html(url);
        showBrowser(entity);
    }

    public void showBrowser(NotesEntity entity) {
        Intent intent = getShowBrowserIntent(entity);
        mContext.startActivity(intent);
    }

    private void showNoticeRetryWaiting() {
        // The position shown is DownloadingCnt + 1 of the note total. Paused with the cursor at 2
        // of 5, it reads 3 of 5, which is the note that will be fetched again. Tapping opens
        // MainActivity with the retry extra.
        int noteCnt = getConditionCnt();

        // タイトルの設定
        String title = mContext.getString(R.string.download_retry_title);
        mNotifyBuilder.setContentTitle(title);

        // 表示文言の取得
        String content = mContext.getString(R.string.download_retry_content,
                (App.getInstance().DownloadingCnt + 1), noteCnt);
        mNotifyBuilder.setContentText(content);

        Intent foregroundIntent = getDownloadRetryIntent();
        PendingIntent foregroundPendingIntent = PendingIntent.getActivity(
                mContext,
                0, foregroundIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mNotifyBuilder.setContentIntent(foregroundPendingIntent);
        mNotifyBuilder.setOngoing(false);
        mNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);

        mNotifyManager.notify(NOTIFY_DOWNLOAD, mNotifyBuilder.build());
    }

    private Intent getDownloadCancelIntent() {
        // 画面のオープン
        Intent intent = new Intent(mContext, MainActivity.class);
        // キーの作成
        intent.putExtra(Const.INTENT_KEY_DOWNLOAD_CANCEL, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private Intent getDownloadRetryIntent() {
        // 画面のオープン
        Intent intent = new Intent(mContext, MainActivity.class);
        // キーの作成
        intent.putExtra(Const.INTENT_KEY_DOWNLOAD_RETRY, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private Intent getResultListIntent() {
        // 画面のオープン
        Intent intent = new Intent(mContext, MainActivity.class);
        // キーの作成
        intent.putExtra(Const.INTENT_KEY_START_FRAGMENT, MainActivity.FragmentType.RESULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Intent getShowBrowserIntent(NotesEntity entity) {
        Intent intent = new Intent(mContext, BrowserActivity.class);
        // URLのIntent
        String url = entity.getPath_html();
        // Uses the same protocol test as getShareShowBrowserIntent. When the path is prefixed, a
        // clone is changed instead, so the caller's entity keeps the bare path that
        // deleteRsultFile needs in order to find the folder.
        if (url.indexOf("http") < 0 && url.indexOf("file:///") < 0) {
            // 先頭にプロトコルがなければfile:///を付与する
            url = "file:///" + url;
            // 一覧の行のパスは削除に使うので、コピーに設定する
            entity = (NotesEntity) entity.clone();
            entity.setPath_html(url);
        }
        intent.putExtra(Const.INTENT_KEY_ENTITY, entity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void showNoticeDownloading(String targetTitle, int currentIndex) {

        // Tags are not counted in the total, only notes.
        int noteTotalCnt = getConditionCnt();

        // 表示文言の取得
        String title = mContext.getString(R.string.downloading_title, (currentIndex + 1), noteTotalCnt, targetTitle);
        // プログレス表示画面のセット
        mNotifyBuilder.setContentTitle(title);

        // リクエストキャンセルも表示する
        String downloading = mContext.getString(R.string.downloading_cancel);
        mNotifyBuilder.setContentText(downloading);
        // The bar uses the 0-based index while the title uses index + 1. For index 1 of 4, the
        // title says 2 of 4 and the bar stands at 1/4, which is the count of finished notes.
        mNotifyBuilder.setProgress(noteTotalCnt, currentIndex, false);

        // During a download, tapping the notice sends the cancel extra to MainActivity.
        Intent foregroundIntent = getDownloadCancelIntent();

        PendingIntent foregroundPendingIntent = PendingIntent.getActivity(
                mContext,
                0, foregroundIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mNotifyBuilder.setContentIntent(foregroundPendingIntent);
        mNotifyBuilder.setOngoing(false);

        mNotifyManager.notify(NOTIFY_DOWNLOAD, mNotifyBuilder.build());
    }

    private void showNoticeCanceling() {
        // キャンセル中であることを画面表示する

        if (mNotifyBuilder != null) {
            String ticker = mContext.getString(R.string.download_canceling_ticker);
            mNotifyBuilder.setTicker(ticker);

            String title = mContext.getString(R.string.download_canceling);
            mNotifyBuilder.setContentTitle(title);

            String text = mContext.getString(R.string.download_canceling_content);
            mNotifyBuilder.setContentText(text);

            // The last argument makes the bar indeterminate, so the 100/100 values are not shown
            // as a fraction.
            mNotifyBuilder.setProgress(100, 100, true);
            mNotifyBuilder.setOngoing(false);

            mNotifyManager.notify(NOTIFY_DOWNLOAD, mNotifyBuilder.build());
        }
    }

    private void showNoticeError(String title, String content) {
        mNotifyBuilder.setContentTitle(title);
        mNotifyBuilder.setContentText(content);
        mNotifyBuilder.setTicker(title);

        // Zero values remove the progress bar left by the downloading notice.
        mNotifyBuilder.setProgress(0, 0, false);
        mNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
        mNotifyBuilder.setOngoing(false);
        mNotifyManager.notify(NOTIFY_DOWNLOAD, mNotifyBuilder.build());
    }

    /**
     * RateLimit到達時の待機通知を表示する。
     *
     * @param seconds
     */
    protected void showNoticeRateLimitReachedWait(int seconds) {

        String title;
        String content = mContext.getString(R.string.err_rate_limit, seconds);
        title = mContext.getString(R.string.err_rate_limit_title);

        mNotifyBuilder.setContentText(content);
        mNotifyBuilder.setContentTitle(title);
        // An indeterminate bar is shown while the delayed retry is pending.
        mNotifyBuilder.setProgress(0, 0, true);

        mNotifyManager.notify(NOTIFY_DOWNLOAD, mNotifyBuilder.build());
    }

    private void showNoticeAnalyzeTag() {
        //　uiを表示する

        int tagcnt = getTargetTagCnt();
        // The tag count is formatted into the title. The bar is indeterminate because the number
        // of notes is unknown until the search returns.
        String title = mContext.getString(R.string.downloading_analyze_tag_title, tagcnt);

        mNotifyBuilder.setContentTitle(title);
        mNotifyBuilder.setOngoing(false);
        mNotifyBuilder.setAutoCancel(true);

        String content = mContext.getString(R.string.downloading_analyze_tag_content);
        mNotifyBuilder.setContentText(content);
        mNotifyBuilder.setProgress(0, 0, true);

        mNotifyManager.notify(NOTIFY_DOWNLOAD, mNotifyBuilder.build());
    }

    /**
     * ダウンロード開始の通知を表示する
     *
     * @return 表示した通知
     */
    public Notification showNoiceDownloadStart() {

        // A fresh builder is created on every start, and any notice still shown under the shared
        // id is cancelled, so settings from an earlier run (auto-cancel, content intent) do not
        // carry over.
        mNotifyBuilder = new NotificationCompat.Builder(mContext);
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(DownloadModel.NOTIFY_DOWNLOAD);

        mNotifyBuilder.setPriority(Integer.MAX_VALUE);
        // The maximum is the selected note count at this moment. For a tag-only selection it is 0,
        // because tags have not been expanded yet.
        int max = getConditionCnt();
        String title = mContext.getString(R.string.downloading_start_title);
        mNotifyBuilder.setTicker(title);

        mNotifyBuilder.setProgress(max, 0, false);

        mNotifyBuilder.setSmallIcon(android.R.drawable.stat_sys_download);

        title = mContext.getString(R.string.downloading_start_title);
        mNotifyBuilder.setContentTitle(title);

        String content = mContext.getString(R.string.downloading_note_processing, 1, max);
        mNotifyBuilder.setContentText(content);

        mNotifyBuilder.setWhen(System.currentTimeMillis());
        // Ongoing keeps the notice from being swiped away. The notices that follow set ongoing to
        // false.
        mNotifyBuilder.setOngoing(true);

        Notification notifiy = mNotifyBuilder.build();

        mNotifyManager.notify(NOTIFY_DOWNLOAD, notifiy);
        return notifiy;
    }

    private int getConditionCnt() {
        // Only notes are counted. Every "of N" total and every progress maximum in the notices
        // uses this count.
        int noteTotalCnt = 0;
        noteTotalCnt += getTargetNoteCnt();
        return noteTotalCnt;
    }

    protected void actionDownloadItemAll(Note note) {
        // 終了時の処理をまとめて実行する
        storeDownloadNote(note);
        finish();
    }

    private void actionDownloadCancel() {
        // cancelAll removes every notification of this app, not only the download notice. The
        // toast reports DownloadingCnt as the number already processed.
        mNotifyManager.cancelAll();

        String msg = mContext.getString(R.string.download_canceled, App.getInstance().DownloadingCnt);
        DialogUtil.showToast(mContext, msg, Toast.LENGTH_LONG);
        // 一応サービスは消す
        finish();
    }

    private void actionDownloadItem(Note note, int index) {
        // 保存の実行 とステータスの保存
        storeDownloadNote(note);

        if (App.getInstance().isCancelDownload) {
            actionDownloadCancel();
            finish();
        } else {
            showNoticeDownloading(note.getTitle(), index);
            // 成功したステータスに更新する
            NotesEntity entity = ((NotesEntity) mTargetNotes.get(index));
            if (entity != null) {
                entity.setDownload_status(Const.DOWNLOAD_STATUS_COMPLETE);
            }
        }
    }

    /**
     * ダウンロードファイルの保存処理
     *
     * @param note
     * @return
     **/
    private NotesEntity storeDownloadNote(Note note) {
        NotesEntity entity = null;
        // Returns null without a database write when the note is missing or no HTML path was
        // produced. Only a written file leads to updateInsert.
        if (note == null) {
            return null;
        }
        entity = convertNoteToNotesEntity(note);
        // webcontentのファイルパスの作成
        String dirPath = getDownloadDirectoryPath(note);
        // .nomediaの作成
        createNomedia();
        String html = convertEntityToFile(dirPath, note, entity);
        if (StringUtil.isEmpty(html)) {
            return null;
        }
        // The size covers the whole per-note folder, so it includes the HTML file, saved images
        // and the thumbnail.
        long filesize = Manager.getFolderSize(dirPath);
        entity.setFile_size(filesize);

        updateInsert(entity);
        return entity;
    }

    private void createNomedia() {
        // Writes an empty .nomedia file at the download root on every store; its presence tells
        // Android's media scanner to skip the folder. Failures are only printed.
        String root = getDownloadRootPath();
        String path = root + File.separator + ".nomedia";
        createNotiDirectory(root);
        BufferedWriter bw = null;
        try {
            // ファイルを書き込む
            FileOutputStream os = new FileOutputStream(path);
            // OutputStreamWriterにBufferedWriterでつなぐ
            bw = new BufferedWriter(new OutputStreamWriter(os));
            bw.write("");
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bw = null;
            }
        }
    }

    /**
     * ファイルを保存する
     *
     * @param root
     * @param note
     * @param entity
     * @return
     */
    private String convertEntityToFile(String root, Note note, NotesEntity entity) {

        // htmlファイルの作成
        return createNoteFile(note, root, entity);
    }

    /**
     * ノートファイルを作成する。
     *
     * @param note ノート本文のデータ
     * @param root 保存対象のフォルダ
     * @return 空き容量が不足している時や書き込みに失敗した時には空文字を返す
     */
    private String createNoteFile(Note note, String root, NotesEntity entity) {
        String ext = "html";
        String path = null;

        // The 1 MiB threshold is 1024 * 1024 = 1,048,576 bytes. Below it, nothing is written and
        // "" tells storeDownloadNote to skip the database.
        createNotiDirectory(root);
        long availableSize = Manager.getAvailableFileSize(root);
        if (availableSize < 1024 * 1024) {
            // 空き容量不足
            LogWriter.error("err:disc free size.");
            return "";
        }
        path = appendDownloadFileName(note, root, ext);
        // The path is set on the entity before writing. A write failure returns "", and
        // storeDownloadNote then discards the entity.
        entity.setPath_html(path);

        BufferedWriter bw = null;
        try {
            // buildContent also writes the image files and the thumbnail, so these are created
            // before the HTML file itself.
            String content = buildContent(note, root, entity);
            // contentからhtmlを除去して格納する
            String dbcontent = removeHtml(content, 256);
            note.setContent(dbcontent);
            entity.setContent(dbcontent);

            FileOutputStream os = new FileOutputStream(path);
            // OutputStreamWriterにBufferedWriterでつなぐ
            bw = new BufferedWriter(new OutputStreamWriter(os));
            bw.write(content);
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bw = null;
            }
        }
        return path;
    }

    private String removeHtml(String content, int dbContentLength) {
        // The lazy pattern removes each tag on its own. For example, "<b>Hi</b>" becomes "Hi".
        // Because "." does not match line breaks, a tag split across lines is left in the text.
        String replaced = content.replaceAll("<.+?>", "");

        // The cut is by UTF-16 length. A 300-character text keeps characters 0 to 255.
        if (replaced.length() > dbContentLength) {
            return replaced.substring(0, dbContentLength);
        } else {
            return replaced;
        }
    }

    /**
     * mimeタイプから拡張子を作り出す。拡張子としては　.が付加されている
     *
     * @param mime
     * @return
     */
    public String getExtFromMime(String mime) {
        // mimeを設定する。
        String ext = "";
        // The checks are substring tests, tried in order. For example, "image/jpeg" contains
        // "jpeg" and yields ".jpg", while "application/pdf" yields "" and the resource is not
        // saved.
        if (mime.indexOf("gif") > -1) {
            ext = "gif";
        } else if (mime.indexOf("jpg") > -1) {
            ext = "jpg";
        } else if (mime.indexOf("jpeg") > -1) {
            ext = "jpg";
        } else if (mime.indexOf("png") > -1) {
            ext = "png";
        } else {
            // 保存しない
            return "";
        }
        ext = "." + ext;
        return ext;
    }

    private String createMediaFile(Resource resource, String root) {
        String path = "";
        // An empty extension means the resource is skipped, and the caller leaves its tag
        // unchanged.
        String ext = getExtFromMime(resource.getMime());
        if (StringUtil.isEmpty(ext)) {
            // ファイル格納対象にならない
            return "";
        }
        createNotiDirectory(root);
        byte[] data = resource.getData().getBody();

        // The file name is the resource guid plus the extension, placed directly in the per-note
        // folder.
        String fileName = resource.getGuid() + ext;
        path = appendFileName(root, fileName);

        BufferedWriter bw = null;
        try {
            // The bytes are written straight to the FileOutputStream. The writer that wraps it
            // only flushes and closes the stream.
            FileOutputStream os = new FileOutputStream(path);
            // OutputStreamWriterにBufferedWriterでつなぐ
            bw = new BufferedWriter(new OutputStreamWriter(os));
            try {
                os.write(data);
            } catch (IOException e) {
                System.out.println("Err=" + e);
            }
            bw.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bw = null;
            }
        }
        return path;
    }

    /**
     * 通知対象ディレクトリの作成
     *
     * @param filePath
     */
    private void createNotiDirectory(String filePath) {
        // mkdirs also creates missing parents. A failure is logged only, and the callers go on to
        // write into the path.
        File downloadFile = new File(filePath);
        if (!downloadFile.exists()) {
            // フォルダが無ければ作成
            if (!downloadFile.mkdirs()) {
                // 失敗
                LogWriter.error("ダウンロード先のフォルダ作成に失敗：" + filePath);
                return;
            }
        }
    }

    /**
     * コンテンツの実体となるhtmlを構築する
     *
     * @param note
     * @param root
     * @param entity
     * @return
     */
    private String buildContent(Note note, String root, NotesEntity entity) {
        // The content is cut to start at the en-note tag (dropping any XML prologue), then wrapped
        // with the HTML begin and end markers, with en-note turned into a div. Without that tag
        // the result is "".
        String content = note.getContent();

        Pattern pattern = Pattern.compile(EvernoteModel.TAG_EN_BEGIN);
        Matcher matcher = pattern.matcher(content);
        if (!matcher.find()) {
            // en-note部分がないとエラーである
            LogWriter.error("not found en-note tag");
            content = "";
        } else {
            // en-noteの直前までの文字列をすべて削除する。
            int pos = matcher.start();
            content = content.substring(pos);
            content = EvernoteModel.TAG_HTML_BEGIN + content;
            // Only the tag-name prefix is replaced, so attributes on the opening en-note tag stay
            // on the div.
            content = content.replace("<en-note", "<div");
            content = content.replace(EvernoteModel.TAG_EN_END, "</div>");
            content += EvernoteModel.TAG_HTML_END;
            // コンテンツからEN-NOTEを抽出して<div></div>に書き換える
            float width = Manager.getPixelSizeWidth(mContext) - 5;

            if (note.getResources() != null) {
                // en-mediaの置き換え
                content = content.replaceAll("en-media", "img");
                int mediaCnt = 0;
                String thumbnailPath = new File(root, Const.THUMBNAIL_FILE_NAME).getPath();
                for (final Resource resource : note.getResources()) {
                    // メディアファイルを作成する
                    String mediaPath = createMediaFile(resource, root);
                    if (StringUtil.isEmpty(mediaPath)) {
                        continue;
                    }
                    // hashで対応する画像パスを置き換え
                    String hash = EvernoteUtil.bytesToHex(resource.getData().getBodyHash());
                    // mediaCnt counts only resources that were actually saved, so the first saved
                    // image becomes the thumbnail even when earlier resources were skipped.
                    if (mediaCnt == 0) {
                        // 最初の画像をサムネイルとして保存する
                        ImageUtil.getScaleImagePath(mContext, mediaPath, thumbnailPath, Const.THUMBNAIL_SIZE);
                        entity.setPath_thumbnail(thumbnailPath);
                    }
                    mediaCnt++;
                    content = content.replace("hash=\"" + hash + "\"", "src=\"" + mediaPath + "\" onclick=\"location.href='" + mediaPath + "';\"  ");
                }
            }

        }
        return content;
    }

    /**
     * スタイルシートの削除　<style type="text/css"></style>を削除する
     *
     * @param content
     * @return
     */
    private String removeCss(String content, String regix, String regix2, String changeTo) {
        // css/styleのスタイルタグを除去する
        Pattern ptn = Pattern.compile(regix);
        Matcher mc = ptn.matcher(content);
        while (mc.find()) {
            String matched = mc.group(0);
            if (!StringUtil.isEmpty(matched)) {
                // マッチしたものを除去する
                Pattern replacePtn = Pattern.compile(regix2);
                Matcher replaceMc = replacePtn.matcher(content);
                content = replaceMc.replaceFirst(changeTo);
            }
        }
        return content;
    }

    private String removeCss(String content, String regix, String regix2) {
        return removeCss(content, regix, regix2, "");
    }

    private String appendDownloadFileName(Note note, String path, String ext) {
        // Together with the per-note folder, the HTML path becomes root/guid/guid.html.
        String fileName = note.getGuid() + "." + ext;
        return appendFileName(path, fileName);
    }

    private String appendFileName(String parent, String fileName) {
        return new File(parent, fileName).getPath();
    }

    public String getDownloadDirectoryPath(Note note) {
        String path = getDownloadRootPath();
        String folder = note.getGuid();
        // The layout is one folder per note guid under the download root, holding that note's HTML
        // file and images.
        return new File(path, folder).getPath();
    }

    public String getDownloadDirectoryPath(NotesEntity note) {
        // Same layout for a stored entity, so the folder matches the one created when the note was
        // downloaded.
        String path = getDownloadRootPath();
        String folder = note.getGuid();
        return new File(path, folder).getPath();
    }

    public String getDownloadRootPath() {
        // The public Downloads directory plus the package name gives one app-specific folder that
        // all notes share.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        // アプリ固定フォルダの設定
        String folder = mContext.getPackageName();
        return new File(path, folder).getPath();
    }


    /**
     * ダウンロード対象が設定されていることを確認する。
     *
     * @throws ValidateException 例外発生時にはStringResIDを戻す
     */
    public void validDownload() throws ValidateException {
        // The environment checks (network, login, no run in progress) come first. Only then is an
        // empty selection rejected; the exception carries a string resource id for display.
        validDownloadHistory();
        int allCnt = 0;
        allCnt += getTargetNoteCnt();
        allCnt += getTargetTagCnt();
        if (allCnt == 0) {
            throw new ValidateException(R.string.empty_target);
        }
    }

    public void validDownloadHistory() throws ValidateException {
        if (!NetworkUtil.isConnectNetwork(mContext)) {
            // ネットワークがつながっていない
            throw new ValidateException(R.string.err_connect_network);
        }
        if (!App.getInstance().isLogin()) {
            // ログインしていない
            throw new ValidateException(R.string.err_download_auth_fail);
        }
        // This blocks a second start while a run is active. pause() and downloadRetry clear the
        // flag so a resume can pass.
        if (App.getInstance().isDownloading()) {
            throw new ValidateException(R.string.err_downloading);
        }
        return;

    }

    /**
     * ダウンロードエントリから実際のダウンロード処理
     *
     * @param activity
     * @param entity
     */
    public void downloadFromHistory(Activity activity, HistoryEntity entity, Callback.OnCallback callback) {
        // ダウンロード履歴から処理する
        boolean historyAnalyze = buildTargetFromHistory(entity);
        // buildTargetFromHistory always returns true, so the flow always continues into the
        // confirmation step.
        if (!historyAnalyze) {
            return;
        }
        // ダウンロード開始メソッドを呼ぶ
        actionDownloadStart(activity, callback);
    }

    private boolean buildTargetFromHistory(HistoryEntity entity) {
        buildTargetFromHistoryNote(entity);
        buildTargetFromHistoryTag(entity);
        return true;
    }

    private void buildTargetFromHistoryTag(HistoryEntity entity) {
        // 履歴のタグguidからダウンロード対象を構築する
        if (!StringUtil.isEmpty(entity.getTag_guid_list())) {
            // Any previous tag selection is replaced. Guids and titles are paired by position, and
            // the loop runs over the number of titles, so the two lists must have matching counts.
            mTargetTags = new EntityCollection();
            String[] tagGuids = entity.getTag_guid_list().split(Const.HISTORY_ITEM_SPLITTER);
            String[] tagTitles = entity.getTag_name_list().split(Const.HISTORY_ITEM_SPLITTER);

            for (int i = 0; i < tagTitles.length; i++) {
                String title = tagTitles[i];
                String guid = tagGuids[i];
                TagsEntity tagsEntity = new TagsEntity();
                tagsEntity.setGuid(guid);
                tagsEntity.setTitle(title);
                mTargetTags.add(guid, tagsEntity);
            }
        }
    }

    private void buildTargetFromHistoryNote(HistoryEntity entity) {
        // 履歴のメモguidからダウンロード対象を構築する
        if (!StringUtil.isEmpty(entity.getNote_guid_list())) {
            // Same positional pairing for notes. History entries are created without the checked
            // flag or the WAIT status.
            mTargetNotes = new EntityCollection();
            String[] notesGuid = entity.getNote_guid_list().split(Const.HISTORY_ITEM_SPLITTER);
            String[] notesTitle = entity.getNote_name_list().split(Const.HISTORY_ITEM_SPLITTER);

            for (int i = 0; i < notesTitle.length; i++) {
                String title = notesTitle[i];
                String guid = notesGuid[i];
                NotesEntity notesEntity = new NotesEntity();
                notesEntity.setGuid(guid);
                notesEntity.setTitle(title);
                mTargetNotes.add(guid, notesEntity);
            }
        }
    }

    public int getDownloadStatus(NotesEntity notesEntity) {
        int status = Const.DOWNLOAD_STATUS_DEFAULT;
        // Returns DEFAULT for notes that are not selected. Otherwise it reads the status from the
        // stored entry, which may be a different instance from the argument.
        if (containCondition(notesEntity)) {
            // すでにコンテインされている
            NotesEntity target = ((NotesEntity) mTargetNotes.get(notesEntity.getGuid()));
            status = target.getDownload_status();
        }
        return status;
    }

    /**
     * @return
     */
    public EntityCollection getTargetAll() {
        // Notes and tags are merged into one collection. When a selection does not exist, an empty
        // collection takes its place.
        EntityCollection ret = new EntityCollection();
        EntityCollection resultNote = new EntityCollection();
        EntityCollection resultTag = new EntityCollection();
        if (mTargetNotes != null) {
            resultNote = mTargetNotes.copy();
        }
        if (mTargetTags != null) {
            resultTag = mTargetTags.copy();
        }
        ret = EntityCollection.merge(resultNote, resultTag);
        return ret;
    }

    /**
     * 対象の結果をすべて削除する。
     *
     * @param entity 対象とするエンティティ
     * @throws Exception 削除時に例外発生した場合は例外が呼び元にthrowされる
     */
    public void deleteResult(NotesEntity entity) throws Exception {

        // The file is deleted before the row. deleteRsultFile removes the folder that contains the
        // HTML file, which is the whole per-note folder with its images and thumbnail.
        deleteRsultFile(entity);
        deleteRsultDb(entity);
    }

    private void deleteRsultDb(NotesEntity entity) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM ").append("notes");
        sql.append(" where ").append("guid").append("=").append(DatabaseUtils.sqlEscapeString(entity.getGuid())).append(";");
        mDataAcceser.delete(sql);

    }

    private void deleteRsultFile(NotesEntity entity) {
        String path = entity.getPath_html();
        String folder = new File(path).getParent();
        FileUtil.delete(folder);
    }

    public void setTargetAll(EntityCollection copy) {
        // A null argument leaves the current selection untouched. Otherwise both selections are
        // rebuilt from only the checked entries, and notes are reset to WAIT.
        if (copy != null) {
            mTargetNotes = new EntityCollection();
            mTargetTags = new EntityCollection();
            for (Map.Entry<String, Entity> row : copy.getRowCollection()) {
                String key = row.getKey();
                Entity entity = row.getValue();
                if (entity.isCheckd()) {
                    // チェック済みのものは追加する。
                    if (entity instanceof NotesEntity) {
                        addConditionNote((NotesEntity) entity);
                    } else if (entity instanceof TagsEntity) {
                        addConditionTag((TagsEntity) entity);
                    }
                }
            }
        }
    }

    public boolean hasTarget() {
        int selectNoteCnt = getTargetNoteCnt();
        int selectTagCnt = getTargetTagCnt();
        return ((selectNoteCnt + selectTagCnt) > 0);
    }

    public boolean hasTag() {
        int selectTagCnt = getTargetTagCnt();
        return (selectTagCnt >= 1);
    }

    public EntityCollection getTargetNote() {
        return mTargetNotes;
    }

    /**
     * 再ダウンロードの実行
     * 外部からの結果取得時もこのメソッドを使う
     *
     * @param activity
     * @param noteCollection
     */
    public void redownload(Activity activity, EntityCollection noteCollection, Callback.OnCallback callback) {
        // The collection is set on the model held by App, while the confirmation flow runs on this
        // instance.
        DownloadModel downloadModel = App.getInstance().getDownloadModel();
        downloadModel.setConditionNote(noteCollection);
        actionDownloadStart(activity, callback);
    }

    public void clear() {
        clearTargetNote();
        clearTargetTag();
    }


    /**
     * ダウンロード開始前の確認を行い、ダウンロードサービスを起動する
     *
     * @param activity 呼び出し元のActivity
     * @param callback 各画面ごとに同じ処理が出来る
     */
    public void actionDownloadStart(final Activity activity, final Callback.OnCallback callback) {
        // ActionDownloadStart呼び出し前のConfirm動作を提供する
        try {
            validDownload();
        } catch (ValidateException e) {
            // Validation errors are shown as an alert using the resource id carried by the
            // exception.
            DialogUtil.showAlert(activity, e.getMsgRid());
            return;
        }
        // 待機ダイアログの表示
        final AsyncUtil asyncUtil = new AsyncUtil(activity);
        // The wait dialog covers the possibly remote tag count and is closed on both callback
        // paths.
        asyncUtil.startWaitDialog();

        // タグを含めたノート件数を取得する
        getNoteCntByTag(activity, new Callback.OnCallback() {
            @Override
            public void result(Bundle data) {
                // 待機ダイアログを閉じる
                asyncUtil.close();
                int noteCnt = data.getInt(Const.INTENT_KEY_NOTE_CNT);
                // Zero means neither the selected notes nor any notes found through tags gave
                // anything to download.
                if (noteCnt < 1) {
                    // 1ノートも検知できなかった場合
                    DialogUtil.showAlert(activity, R.string.alert_download_empty);
                } else {

                    UserModel userModel = App.getInstance().getUserModel();
                    // When the points do not cover the count, the user chooses between buying and
                    // continuing. For example, with 10 notes and 4 points the shortfall is 6.
                    if (!userModel.validDownloadCnt(noteCnt)) {
                        // ポイントが足りない場合

                        int currentPoint = userModel.getUserPoint();
                        final int remainPoint = noteCnt - currentPoint;
                        // 足りない場合にはpointが必要個数表示される
                        if (currentPoint == 0) {
                            // ポイントが0個の場合には購入リンクが表示される
                            DialogUtil.showConfirm(activity, R.string.confirm_download_title, R.string.confirm_not_enough_point_empty, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ViewUtil.showActivity(activity, PaymentActivity.class);
                                }
                            });
                        } else if (remainPoint > 0) {
                            String text = mContext.getString(R.string.confirm_not_enough_point, noteCnt, currentPoint, remainPoint);
                            DialogUtil.showConfirm(activity, R.string.confirm_download_title, text,
                                    R.string.confirm_download_not_enough_ok,
                                    R.string.confirm_download_not_enough_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ViewUtil.showActivity(activity, PaymentActivity.class);
                                        }
                                    }, R.string.confirm_download_not_enough_neutral, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startSercie();
                                            callback.result(null);
                                        }
                                    });

                        }
                    } else {
                        // 完了処理停止中でない場合のみ表示を行う
                        if (!App.getInstance().isPause()) {
                            // 確認の表示及びダウンロード開始ボタンの表示
                            String msg = mContext.getString(R.string.confirm_download, noteCnt);
                            if (hasTag()) {
                                // タグが含まれている場合の確認表示
                                msg = mContext.getString(R.string.confirm_download_with_tag, noteCnt, getTargetTagCnt());
                            }
                            DialogUtil.showConfirm(activity, R.string.confirm_download_title, msg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startSercie();
                                    callback.result(null);
                                }
                            });
                        } else {
                            startSercie();
                        }
                    }
                }
            }

            @Override
            public void errord(Exception ex) {
                asyncUtil.close();
                callback.errord(ex);
            }
        });
    }

    private void getNoteCntByTag(Activity activity, final Callback.OnCallback onCallback) {
        final Bundle data = new Bundle();

        // Without tags the callback runs synchronously with the selected note count. With tags,
        // the count is the number of tag matches plus the selected notes, returned in the Bundle
        // supplied by findNoteByTag.
        if (!hasTag()) {
            // タグがない場合にはノート件数だけ返す
            data.putInt(Const.INTENT_KEY_NOTE_CNT, getConditionCnt());
            onCallback.result(data);
        } else {
            // ネットワーク接続部
            EvernoteModel evernoteModel = App.getInstance().getEvernoteModel();

            // タグからノート情報を取得して件数を数える
            evernoteModel.findNoteByTag(mTargetTags, new Callback.OnCallbackEntityList() {
                @Override
                public void complete(EntityCollection res, Bundle bundle) {
                    int noteCnt = res.getRowCollection().size();
                    noteCnt += getConditionCnt();
                    bundle.putInt(Const.INTENT_KEY_NOTE_CNT, noteCnt);
                    onCallback.result(bundle);
                }

                @Override
                public void errord(Exception ex) {
                    onCallback.errord(ex);
                }
            });
        }
    }

    public void actionCancelReserve() {

        // Only a flag is set. The chain checks it before the next fetch and after storing a note,
        // so a fetch already in progress still completes.
        showNoticeCanceling();
        // データとしてキャンセルを追加
        App.getInstance().isCancelDownload = true;
    }


    public void downloadRetry() {
        // If the run cannot resume (no network, not logged in, nothing selected), the service is
        // stopped so it does not stay running idle.
        try {
            validDownload();
        } catch (ValidateException e) {
            e.printStackTrace();
            stopService();
            return;
        }
        // The flag is cleared again before download(), which validates once more and would
        // otherwise fail with err_downloading.
        App.getInstance().setDownloading(false);
        download();
    }

}
