/*
 * Holds the state every screen shares: the Evernote, download and user models, the note, notebook
 * and tag cache, and the download flags (running, paused, cancel, retry count, current position).
 * mInstance and the three models are set only in onCreate, so getInstance and the model getters
 * return null until the Application has been created. Note searches go through findNotes. It
 * answers from the Cache when a key built from every search argument is present, and otherwise
 * asks EvernoteModel. loadEverData fetches notebooks and tags from the service when online, and
 * rebuilds them from the database when there is no network.
 */
package net.calretor.everdrop.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.calretor.everdrop.core.entities.NotebooksEntity;
import net.calretor.everdrop.core.entities.TagsEntity;
import net.calretor.everdrop.core.entities.UsersEntity;
import net.calretor.everdrop.core.models.DownloadModel;
import net.calretor.everdrop.core.models.EvernoteModel;
import net.calretor.everdrop.core.models.UserModel;
import net.calretor.everdrop.core.util.Cache;
import net.calretor.everdrop.core.util.Const;
import net.calretor.everdrop.core.util.network.NetworkUtil;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;

/**
 * アプリケーション<br>
 * 各モデル、キャッシュ、ダウンロード状態を保持する
 */
public class App extends Application {

    /**
     * Null until onCreate runs; from then on getInstance hands every caller this same object.
     */
    private static App mInstance;

    /** ノートブック、タグ、ノートのキャッシュ */
    public Cache CacheItem = new Cache();
    /** ノート一覧で選択中のノートブック */
    public static int SelectNoteBookIndex = 0;
    /** ダウンロード中のノートの位置 */
    public int DownloadingCnt = 0;
    /** ダウンロードのキャンセル */
    public boolean isCancelDownload = false;

    /**
     * finishDownload clears mIsDownloading and mRetryCnt, but mIsPause and isCancelDownload keep
     * their values until set again.
     */
    boolean mIsDownloading = false;
    boolean mIsPause = false;
    int mRetryCnt = 0;

    EvernoteModel mEvernoteModel;
    DownloadModel mDownloadModel;
    UserModel mUserModel;

    public static App getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so getInstance is non-null for the rest of onCreate and
        // afterwards.
        mInstance = this;

        // ImageLoader must be initialised once before any image is shown through it; this uses its
        // default configuration bound to the application context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        mEvernoteModel = new EvernoteModel(this);
        mDownloadModel = new DownloadModel(this);
        mUserModel = new UserModel(this);
    }

    public EvernoteModel getEvernoteModel() {
        return mEvernoteModel;
    }

    public DownloadModel getDownloadModel() {
        return mDownloadModel;
    }

    public UserModel getUserModel() {
        return mUserModel;
    }

    public boolean isLogin() {
        return mEvernoteModel.isLogin();
    }

    public UsersEntity getLoginUser() {
        return mEvernoteModel.getLoginUser();
    }

    /***********************************************************************************************
     * ダウンロード状態
     **********************************************************************************************/
    public boolean isDownloading() {
        return mIsDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        mIsDownloading = isDownloading;
    }

    public boolean isPause() {
        return mIsPause;
    }

    public void setPause(boolean isPause) {
        mIsPause = isPause;
    }

    public void setCancelDownload(boolean isCancel) {
        isCancelDownload = isCancel;
    }

    /** ダウンロード終了 */
    public void finishDownload() {
        // Resets the position and the retry count together, so the next download starts at its
        // first note with the full retry budget.
        mIsDownloading = false;
        DownloadingCnt = 0;
        mRetryCnt = 0;
    }

    public void addRetryCnt() {
        mRetryCnt++;
    }

    /** リトライ回数が上限を超えたら true */
    public boolean validRetry() {
        // Strictly greater than: if the max were 3, the first three addRetryCnt calls leave this
        // false and the fourth makes it true, as AppTest checks.
        return mRetryCnt > Const.DOWNLOAD_RETRY_MAX_CNT;
    }

    /***********************************************************************************************
     * Evernote データ
     **********************************************************************************************/
    public void findNotebooks(Callback.OnCallbackEntityList cb) {
        // An exception the model throws here reaches the caller only through cb.errord, never as a
        // throw.
        try {
            mEvernoteModel.findNotebooks(cb);
        } catch (Exception ex) {
            cb.errord(ex);
        }
    }

    public void findTags(Callback.OnCallbackEntityList cb) {
        try {
            mEvernoteModel.findTags(cb);
        } catch (Exception ex) {
            cb.errord(ex);
        }
    }

    /** キャッシュにあればキャッシュから、なければ Evernote から検索 */
    public void findNotes(String notebookGuid, EntityCollection tags, String title, int sortOrder, int offset, Callback.OnCallbackEntityList cb) {
        String key = getNoteChacheKey(notebookGuid, tags, title, sortOrder, offset);
        // A hit answers at once, before this method returns, with a Bundle whose total is the
        // cached collection's size. A miss is left to the model, which answers through cb.
        if (CacheItem.hasCache(key, CacheItem.getNotes())) {
            EntityCollection notes = CacheItem.getNotes().get(key);
            Bundle bundle = new Bundle();
            bundle.putInt(Const.INTENT_TOTAL_CNT, notes.count());
            cb.complete(notes, bundle);
        } else {
            mEvernoteModel.findNotes(notebookGuid, tags, title, sortOrder, offset, cb);
        }
    }

    public String getNoteChacheKey(String notebookGuid, EntityCollection tags, String title, int sortOrder, int offset) {
        // Null tags give an empty segment. For example, notebook "nb", no tags, title "x", sort 0
        // and offset 0 give "nb||x|0|0", so a change to any argument makes a new key.
        String tagGuids = (tags == null) ? "" : String.valueOf(tags.toListString("guid"));
        return notebookGuid + "|" + tagGuids + "|" + title + "|" + sortOrder + "|" + offset;
    }

    public void clearCacheNote() {
        // Empties only the notes map; cached notebooks and tags stay.
        if (CacheItem.getNotes() != null) {
            CacheItem.getNotes().clear();
        }
    }

    public void clearCacheNoteBooks() {
        CacheItem.setCacheNotebooks(null);
    }

    public void clearCacheTag() {
        CacheItem.setCacheTags(null);
    }

    public void clearCacheAll() {
        CacheItem = new Cache();
    }

    /** DB のノートブック、タグから名前を読み込む（オフライン用） */
    public void loadEverDataFromDb() {
        try {
            // Reads every stored notebook and tag row and hands each list to the model's finish
            // method. A failure is only printed, so names already loaded stay as they were.
            mEvernoteModel.finishFindNotebooks(false, false, null, mEvernoteModel.selectAll(new NotebooksEntity()));
            mEvernoteModel.finishFindTags(false, false, null, mEvernoteModel.selectAll(new TagsEntity()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadEverData() {
        loadEverData(false);
    }

    /** Evernote からノートブック、タグを読み込む。storeDb なら DB にも保存する */
    public void loadEverData(boolean storeDb) {
        // Offline, the stored copy is used and nothing is written back, even when storeDb is true.
        if (!NetworkUtil.isConnectNetwork(this)) {
            loadEverDataFromDb();
            return;
        }
        try {
            // Passing null callbacks means no caller hears the results; a failure is printed and
            // the method goes on.
            mEvernoteModel.findNotebooks(null);
            mEvernoteModel.findTags(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Still reached when the fetch above threw, because that exception is only printed.
        if (storeDb) {
            mEvernoteModel.storeUseOfflineData();
        }
    }

    /***********************************************************************************************
     * 広告、リワード
     **********************************************************************************************/
    /**
     * 広告フッターを表示する。
     * Stand-in: no ad network can be had here, so the footer shows one plain banner view.
     */
    public void showAdNend(Context context, Activity activity, LinearLayout llAdView) {
        // Builds one centred white-on-dark-grey text view with a minimum height of 100 pixels. It
        // replaces whatever the footer held and makes the footer visible; context is not used.
        TextView banner = new TextView(activity);
        banner.setText("AD");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setMinHeight(100);
        llAdView.removeAllViews();
        llAdView.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llAdView.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * リワード広告の結果を受け取る。
     * Reward walls are ad services and are not rebuilt here: the result is taken and nothing is granted.
     */
    public void onResultRewardService(int requestCode, int resultCode, Intent intent) {
    }
}
