/*
 * Runs the app's main screen: a navigation drawer whose menu rows swap one of four list fragments
 * into the content frame, plus login, logout, help and payment rows. Startup goes through
 * initView, which reads launch extras, builds the drawer, shows the starting fragment and then
 * sets the drawer rows by login state. Download state from the App singleton gates the note and
 * tag lists and drives the spinning drawer icons. A broadcast receiver registered in onCreate and
 * removed in onDestroy refreshes the result list when a download-complete action arrives, and
 * onActivityResult handles returns from sign-in, payment and list screens.
 */
package net.calretor.everdrop.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.activities.fragments.DownloadListFragmentBase;
import net.calretor.everdrop.core.activities.fragments.HistoryListFragment;
import net.calretor.everdrop.core.activities.fragments.NoteListListFragment;
import net.calretor.everdrop.core.activities.fragments.ResultListFragment;
import net.calretor.everdrop.core.activities.fragments.TagListListFragment;
import net.calretor.everdrop.core.entities.UsersEntity;
import net.calretor.everdrop.core.util.Const;
import net.calretor.everdrop.core.util.PreferenceHelper;
import net.calretor.framework.interfaces.Callback;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.system.Manager;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.view.DialogUtil;

/**
 * メインActivity
 */
public class MainActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Created and registered by addReceiver; removeReceiver unregisters it and sets it back to
	 * null.
	 */
	protected DownloadReceiver mRequestReceiver;

    /** ドロワー */
    DrawerLayout mDrawerLayout;
    /** ドロワー */
    ActionBarDrawerToggle mDrawerToggle;
    /** ダウンロードアイコン */
    FontAwesomeText mtvDownloadNote;
    /**
     * Icon beside the tag-list row; drawNavigationDrawerDownloadState swaps it between a rotating
     * spinner and a tag icon, like mtvDownloadNote for the note row.
     */
    FontAwesomeText mtvDownloadTag;
    /** ドロワーのメニュー */
    View mDrawerMenu;
    /** Fragmentを表示するFrameLayout */
    FrameLayout mflMaincontent;

    /** ノート一覧 */
    LinearLayout mbtnMenuDropNote;
    /** タグ一覧 */
    LinearLayout mbtnMenuDropTag;
    /** results */
    LinearLayout mbtnMenuResult;
    /** 履歴 */
    LinearLayout mbtnMenuHistory;

    /**
     * Help and settings rows, plus the user panel that initViewByAuth shows only while a user is
     * logged in.
     */
    LinearLayout mllDrawerMenuHelp;
    LinearLayout mllDrawerMenuSetting;
    LinearLayout mllDrawerMenuUser;
    /**
     * Filled by updateUserInfo from the logged-in user; the id is wrapped in parentheses.
     */
    TextView mtvUserId;
    TextView mtvUserName;
    TextView mtvPoint;

    /** ログイン */
    LinearLayout mbtnMenuLogin;
    /** 支払い */
    LinearLayout mbtnMenuPayment;
    /** 支払い履歴 */
    LinearLayout mbtnMenuBilling;
    /** ログアウト */
    LinearLayout mbtnMenuLogout;

    /**
     * Groups with opposite visibility: initViewByAuth shows the first when logged in and the
     * second when logged out.
     */
    LinearLayout mllDrawerMenuLogined;
    LinearLayout mllDrawerMenuLogouted;

    /**
     * These look up the same ids as mbtnMenuDropNote and mbtnMenuDropTag, so each pair refers to
     * the same view.
     */
    LinearLayout mllDrawerMenuNote;
    LinearLayout mllDrawerMenuTag;

    /**
     * Screen shown at start; initIntent may replace it from the launch intent, and initFragment
     * updates it on each accepted switch. onDestroy and onActivityResult read it to choose what to
     * do.
     */
    FragmentType mCurrentFragmentType = FragmentType.RESULT;
    /**
     * Fragment currently in the content frame; null until the first initFragment call, and cleared
     * again at the start of each switch.
     */
    Fragment mCurrentFragment = null;

    /**
     * Screens the drawer can show; a value can arrive in the launch intent as a serializable extra
     * under INTENT_KEY_START_FRAGMENT.
     */
    public enum FragmentType {
        RESULT,
        DOWNLOAD_NOTE,
        DOWNLOAD_TAG,
        HISTORY,
    }

    /**
     * Looks up the views used by the drawer rows and icons; the drawer layout itself is looked up
     * later in initDrawer.
     */
    @Override
    protected void bindView() {
        mtvDownloadNote = (FontAwesomeText) findViewById(R.id.tvDownloadNote);
        mtvDownloadTag = (FontAwesomeText)findViewById(R.id.tvDownloadTag);

        mflMaincontent = (FrameLayout) findViewById(R.id.flMaincontent);
        mbtnMenuDropNote = (LinearLayout) findViewById(R.id.llDrawerMenuNote);
        mbtnMenuDropTag = (LinearLayout) findViewById(R.id.llDrawerMenuTag);
        mbtnMenuResult = (LinearLayout) findViewById(R.id.llMenuResult);
        mbtnMenuHistory = (LinearLayout) findViewById(R.id.llDrawerMenuHistory);
        mllDrawerMenuHelp = (LinearLayout) findViewById(R.id.llDrawerMenuHelp);
        mllDrawerMenuSetting = (LinearLayout) findViewById(R.id.llDrawerMenuSetting);
        mllDrawerMenuUser = (LinearLayout) findViewById(R.id.llDrawerMenuUser);

        mtvUserId = (TextView) findViewById(R.id.tvUserId);
        mtvUserName = (TextView) findViewById(R.id.tvUserName);
        mtvPoint = (TextView) findViewById(R.id.tvPoint);
        mbtnMenuLogin = (LinearLayout) findViewById(R.id.llDrawerMenuLogin);
        mbtnMenuPayment = (LinearLayout) findViewById(R.id.llDrawerMenuPayment);
        mbtnMenuBilling = (LinearLayout) findViewById(R.id.llDrawerMenuBilling);
        mbtnMenuLogout = (LinearLayout) findViewById(R.id.llDrawerMenuLogout);

        mllDrawerMenuLogined = (LinearLayout) findViewById(R.id.llDrawerMenuLogined);
        mllDrawerMenuLogouted = (LinearLayout) findViewById(R.id.llDrawerMenuLogouted);
        mllDrawerMenuNote = (LinearLayout) findViewById(R.id.llDrawerMenuNote);
        mllDrawerMenuTag = (LinearLayout) findViewById(R.id.llDrawerMenuTag);

    }

    /**
     * Sends every drawer row click to onClick; the icons, user text views and group containers get
     * no listener.
     */
    @Override
    protected void bindListener() {
        mbtnMenuResult.setOnClickListener(this);
        mbtnMenuDropNote.setOnClickListener(this);
        mbtnMenuDropTag.setOnClickListener(this);
        mbtnMenuHistory.setOnClickListener(this);

        mbtnMenuLogin.setOnClickListener(this);
        mbtnMenuLogout.setOnClickListener(this);
        mbtnMenuPayment.setOnClickListener(this);
        mbtnMenuBilling.setOnClickListener(this);
        mllDrawerMenuHelp.setOnClickListener(this);
        mllDrawerMenuSetting.setOnClickListener(this);
    }

    public MainActivity() {
        super(R.layout.activity_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the download-complete receiver after base setup; onDestroy unregisters it.
        addReceiver();
    }

    /**
     * Order matters: initIntent may set mCurrentFragmentType before initFragment reads it, and
     * initDrawer sets mDrawerLayout, which initFragment uses to close the drawer.
     */
    @Override
    protected void initView() {
        initToast();
        initIntent();
        initDrawer();
        initFragment();
        initViewByAuth();

        updateCurrentVersion();
    }

    /**
     * バージョンチェック
     */
    public boolean updateCurrentVersion() {
        // Without a login it returns false and leaves the stored version untouched, so the stored
        // version only changes while a user is logged in.
        if (!App.getInstance().isLogin()) return false;

        boolean isVersionUp = false;
        String currentVer = Manager.getAppVersion(getApplicationContext());
        String prevVer = PreferenceHelper.getString(getApplicationContext(), PreferenceHelper.KEY_INSTALL_VER, "0");
        // A missing stored version reads as "0", which counts as a change. Example: stored "1.2"
        // and current "1.3" gives true and saves "1.3"; a later call with both at "1.3" gives
        // false.
        if (!prevVer.equals("0")) {
            if (!currentVer.equals(prevVer)) isVersionUp = true;
        } else {
            isVersionUp = true;
        }

        if (isVersionUp) {
            PreferenceHelper.saveString(getApplicationContext(), PreferenceHelper.KEY_INSTALL_VER, currentVer);
        }
        return isVersionUp;
    }

    private void initIntent() {
        // ダウンロードキャンセルの場合
        if (getIntent().hasExtra(Const.INTENT_KEY_DOWNLOAD_CANCEL)) {
            // A true cancel flag asks for confirmation showing the current downloading count, and
            // only a positive click calls actionCancelReserve; a false flag does nothing.
            boolean isCancel = getIntent().getBooleanExtra(Const.INTENT_KEY_DOWNLOAD_CANCEL, false);
            if (isCancel) {
                // ダウンロードキャンセル
                String msg = getString(R.string.confirm_cancel_download, App.getInstance().DownloadingCnt);
                DialogUtil.showConfirm(this, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.getInstance().getDownloadModel().actionCancelReserve();
                    }
                });
            }
        } else if (getIntent().hasExtra(Const.INTENT_KEY_DOWNLOAD_RETRY)) {
            // A retry extra restarts downloads with a callback whose result and error handlers are
            // empty, so the outcome is not reflected on this screen.
            App.getInstance().getDownloadModel().actionDownloadStart(this, new Callback.OnCallback() {
                @Override
                public void result(Bundle extra) {

                }

                @Override
                public void errord(Exception e) {

                }
            });
        }

        // Checked apart from the cancel and retry branch, so one launch intent can both request a
        // retry and choose the starting screen.
        if (getIntent().hasExtra(Const.INTENT_KEY_START_FRAGMENT)) {
            mCurrentFragmentType = (FragmentType) getIntent().getSerializableExtra(Const.INTENT_KEY_START_FRAGMENT);
        }
    }

    /** ログイン段階を切替 */
    protected void initViewByAuth() {
        // Logged in: shows the account group and user panel, enables the note and tag rows and
        // fills the user details. Logged out: the reverse, with those rows disabled.
        if (App.getInstance().isLogin()) {
            mllDrawerMenuLogined.setVisibility(View.VISIBLE);
            mllDrawerMenuLogouted.setVisibility(View.GONE);
            mllDrawerMenuUser.setVisibility(View.VISIBLE);

            mbtnMenuDropNote.setEnabled(true);
            mbtnMenuDropTag.setEnabled(true);
            updateUserInfo();
        } else {
            mllDrawerMenuLogined.setVisibility(View.GONE);
            mllDrawerMenuLogouted.setVisibility(View.VISIBLE);
            mllDrawerMenuUser.setVisibility(View.GONE);

            mbtnMenuDropNote.setEnabled(false);
            mbtnMenuDropTag.setEnabled(false);
        }
    }

    /** ユーザ情報の更新 */
    private void updateUserInfo() {
        if (App.getInstance().isLogin()) {
            // Reached only while logged in; when logged out the text views keep whatever they
            // showed before.
            UsersEntity user = App.getInstance().getLoginUser();
            mtvUserId.setText("(" + user.getUser_id() + ")");
            mtvUserName.setText(user.getUser_name());
            mtvPoint.setText(String.valueOf(user.getPoint()));
        }
    }

    /** 初期表示画面 */
    private void initFragment() {
        // Shows whatever mCurrentFragmentType holds, RESULT unless initIntent changed it.
        initFragment(mCurrentFragmentType);
    }

    /**
     * 指定した画面タイプで フラグメントを表示
     * @param type
     */
    public void initFragment(FragmentType type) {
        // 各一覧へ遷移する際は、ダウンロード処理中でないことがが必要
        if ((type == FragmentType.DOWNLOAD_NOTE || type == FragmentType.DOWNLOAD_TAG)
                && App.getInstance().isDownloading()) {
            // A refused switch shows a toast and leaves mCurrentFragmentType as it was; at first
            // launch, with no fragment yet, it falls back to RESULT so the frame is not left
            // empty. Example: started with DOWNLOAD_NOTE during a download, it recurses once with
            // RESULT, which passes the check.
            DialogUtil.showToast(this, R.string.err_downloading);
            // 起動時で まだ画面が無ければ 結果一覧を表示
            if (mCurrentFragment == null) {
                initFragment(FragmentType.RESULT);
            }
            return;
        }

        // Each type maps to its fragment class name, which is used both to look up an existing
        // fragment and to create a new one.
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tagName = "";
        mCurrentFragment = null;
        switch (type) {
            case RESULT:
                tagName = ResultListFragment.class.getName();
                break;
            case DOWNLOAD_NOTE:
                tagName = NoteListListFragment.class.getName();
                break;
            case DOWNLOAD_TAG:
                tagName = TagListListFragment.class.getName();
                break;
            case HISTORY:
                tagName = HistoryListFragment.class.getName();
                break;
            default:
                break;
        }
        mCurrentFragmentType = type;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment frg = fragmentManager.findFragmentByTag(tagName);
        // When no fragment carries this tag, a new one is created from the class name and replaces
        // whatever the frame holds.
        if (frg == null) {
            frg = Fragment.instantiate(this, tagName, null);
            fragmentTransaction.replace(R.id.flMaincontent, frg);
        } else {
            fragmentTransaction.attach(mCurrentFragment);
        }
        // The found or created fragment becomes current; dispatchKeyEvent, resultFinishDownload
        // and onActivityResult cast it by its type.
        mCurrentFragment = frg;
        fragmentTransaction.commit();
        // Uses mDrawerLayout, so this method must not run before initDrawer.
        mDrawerLayout.closeDrawer(mDrawerMenu);
    }

    /** ダウンロード処理中ならトースト表示 */
    private boolean isActionDownloading() {
        // Returns false after a toast while a download is running, and true otherwise, meaning the
        // action may go ahead.
        if (App.getInstance().isDownloading()) {
            DialogUtil.showToast(this.getApplicationContext(),R.string.err_download_downloading);
            return false;
        }
        return true;
    }

    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerMenu = findViewById(R.id.drawer);

        // The toggle links the action bar home icon to the drawer; the open and closed callbacks
        // are empty overrides and slide defers to the base class.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                switch (newState){
                    case DrawerLayout.STATE_IDLE:
                        break;
                    case DrawerLayout.STATE_DRAGGING:
                        break;
                    case DrawerLayout.STATE_SETTLING:// ドロワーを開く直前
                        // The settling state is entered whenever the drawer animates toward open
                        // or closed, so user details and download icons are refreshed on every
                        // settle, not only when opening.
                        MainActivity.this.updateUserInfo();
                        MainActivity.this.drawNavigationDrawerDownloadState();
                        break;
                    default:
                        break;
                }
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Shows the home affordance that the toggle uses to open the drawer from the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        // Example: app version 1.3 shows as "version:1.3".
        tvVersion.setText("version:" + Manager.getAppVersion(getApplicationContext()));
    }

    /**
     * ダウンロード状態を画面に表示
     */
    public void drawNavigationDrawerDownloadState() {
        // While downloading, both list rows are disabled and their icons spin; afterwards the
        // icons are restored, but the rows are re-enabled only for a logged-in user, matching
        // initViewByAuth.
        if (App.getInstance().isDownloading()) {
            mbtnMenuDropNote.setEnabled(false);
            mbtnMenuDropTag.setEnabled(false);

            mtvDownloadNote.setIcon("fa-spinner");
            mtvDownloadNote.startRotate(this,
                    true,
                    FontAwesomeText.AnimationSpeed.SLOW);

            mtvDownloadTag.setIcon("fa-spinner");
            mtvDownloadTag.startRotate(this,
                    true,
                    FontAwesomeText.AnimationSpeed.SLOW);
        } else {
            mtvDownloadTag.setIcon("fa-tag");
            mtvDownloadTag.stopAnimation();
            mtvDownloadNote.setIcon("fa-file-text-o");
            mtvDownloadNote.stopAnimation();

            // ログイン中のみ有効
            if (App.getInstance().isLogin()) {
                mbtnMenuDropNote.setEnabled(true);
                mbtnMenuDropTag.setEnabled(true);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can redraw its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; other items fall
        // through to the base class.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initModel() {
        // Takes the shared model from the App singleton into the base-class field.
        mEvernoteModel =App.getInstance().getEvernoteModel();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key release is handled here, and returning true keeps it from default
        // dispatch; back key presses and every other key go through the base class.
        boolean result = true;

        // KEYUPだけを対応
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back priority: clear a multi-choice selection in the result list first, then finish
            // if the drawer is open, else open the drawer. Comparing exact class names means the
            // cast only runs on a ResultListFragment itself.
            if (mCurrentFragment.getClass().getName().equals(ResultListFragment.class.getName())
                    && ((ResultListFragment) mCurrentFragment).isMultiChoiceMode()) {
                // 複数選択状態なら、選択解除
                ((ResultListFragment) mCurrentFragment).clearSelect();
            } else if (mDrawerLayout.isDrawerOpen(mDrawerMenu)) {
                // ドロワーが開いてる場合は 終了
                finish();
            } else {
                // ドロワーが閉じてる場合 ドロワー開く
                mDrawerLayout.openDrawer(mDrawerMenu);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Matches by identity against the bound rows; whichever branch runs, the click is also
        // passed to the base class's onClick at the end.
        if (v == mbtnMenuResult) {
            initFragment(FragmentType.RESULT);
        } else if (v == mbtnMenuDropNote) {
            initFragment(FragmentType.DOWNLOAD_NOTE);
        } else if (v == mbtnMenuDropTag) {
            initFragment(FragmentType.DOWNLOAD_TAG);
        } else if (v == mbtnMenuHistory) {
            initFragment(FragmentType.HISTORY);
        } else if (v == mbtnMenuLogin) {
            // Login is started on the shared model with this activity.
            App.getInstance().getEvernoteModel().login(this);
        } else if (v == mbtnMenuLogout) {
            logout();
        } else if (v == mllDrawerMenuHelp) {
            showHelp();
        } else if (v == mllDrawerMenuSetting) {
            showSetting();
        } else if (v == mbtnMenuPayment) {
            showPayment();
        } else if (v == mbtnMenuBilling) {
            showBilling();
        }
        super.onClick(v);
    }

    /**
     * Opens the help page in a browser through the download model.
     */
    private void showHelp() {
        // 取り込み機能ヘルプページ
        App.getInstance().getDownloadModel().showBrowser("http://help.example/ev2/");

    }
    private void showSetting() {
    }

    protected void logout() {
        // Asks for confirmation first; a positive click logs out, switches to the result list,
        // shows the logged-out rows and reopens the drawer so the login row is visible.
        DialogUtil.showConfirm(this, R.string.confirm_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.getInstance().getEvernoteModel().logout();
                initFragment(FragmentType.RESULT);
                initViewByAuth();
                mDrawerLayout.openDrawer(mDrawerMenu);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        this.removeReceiver();

        // 結果画面を表示している場合、DL処理等をしていない場合、プロセス終了
        if (mCurrentFragmentType == FragmentType.RESULT
                && !mApp.isDownloading()
                && !mApp.isPause()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    /** ダウンロード完了時に受け取るリシーバー */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception while handling the broadcast is printed and kept from escaping
            // onReceive.
            try {
                // The filter built in addReceiver carries only this action, so other intents do
                // not reach here through that registration.
                if (intent.getAction().equals(Const.INTENT_ACTION_DOWNLOAD_COMPLETE)) {
                    MainActivity.this.resultFinishDownload();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** ダウンロード完了時のUI反映処理 */
    private void resultFinishDownload() {
        LogWriter.debug("ダウンロード完了");

        // Refresh happens only when the result list is current; on other screens the drawer icons
        // wait for the next drawer settle to update.
        if (mCurrentFragment.getClass().getName().equals(ResultListFragment.class.getName())) {
            ((ResultListFragment) mCurrentFragment).refreshLoad();
            drawNavigationDrawerDownloadState();
        }
    }

    /** Activity結果の処理（ダウンロード状態更新、ユーザ情報更新、ログイン、リワード受け取り） */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case Const.REQUEST_TARGET_LIST:
                // Only a successful return while a note or tag list is showing refreshes its
                // download state; the cast needs the current fragment to be a
                // DownloadListFragmentBase.
                if (resultCode == RESULT_OK && (mCurrentFragmentType == FragmentType.DOWNLOAD_NOTE
                        || mCurrentFragmentType == FragmentType.DOWNLOAD_TAG)) {
                    ((DownloadListFragmentBase) mCurrentFragment).updateDownloadStateRefresh();
                }
                break;
            case Const.REQUEST_TARGET_PAYMENT:
                // Reloads the drawer user details, including points, when the payment screen
                // returns.
                updateUserInfo();
                break;
            case 14390:
                // On success: marks first login done, reloads data and fetches the user behind a
                // wait dialog that both callbacks close. On failure the activity finishes only
                // while the first-login flag is still set.
                if (resultCode == RESULT_OK) {
                    final AsyncUtil asyncUtil = new AsyncUtil(this);
                    asyncUtil.startWaitDialog();
                    // 初回ログイン済みに切り替え
                    PreferenceHelper.saveBoolean(this, PreferenceHelper.KEY_IS_FIRST_LOGIN, false);
                    // リスト取得処理
                    App.getInstance().loadEverData(true);
                    App.getInstance().getUserModel().updateUser(new Callback.OnCallback() {
                        @Override
                        public void result(Bundle extra) {
                            // After the user fetch the drawer shows the logged-in rows and opens
                            // on the note list.
                            initViewByAuth();
                            mDrawerLayout.openDrawer(mDrawerMenu);
                            initFragment(FragmentType.DOWNLOAD_NOTE);
                            asyncUtil.close();
                        }

                        @Override
                        public void errord(Exception e) {
                            e.printStackTrace();
                            asyncUtil.close();
                        }
                    });

                } else {
                    // ログインに失敗したが初回ログインのみ終了する
                    if (PreferenceHelper.isFirstLogin(getApplicationContext())) finish();
                }
                break;
            default:
                break;
        }
        // Runs for every request code, after the case handling above.
        App.getInstance().onResultRewardService(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    } // end onActivityResult(int, int, Intent)

    /** リシーバーを追加 */
    public void addReceiver() {
        // リシーバの作成
        mRequestReceiver = new DownloadReceiver();
        // インテントフィルターの作成
        IntentFilter filter = new IntentFilter();
        // Only the download-complete action is added, matching the check in DownloadReceiver.
        filter.addAction(Const.INTENT_ACTION_DOWNLOAD_COMPLETE);
        // リシーバーの登録
        registerReceiver(mRequestReceiver, filter);
    }

    /** レシーバーを削除 */
    private void removeReceiver() {
        // The null check makes a repeat call do nothing, and clearing the field keeps a later call
        // from unregistering twice.
        if (mRequestReceiver != null) {
            unregisterReceiver(mRequestReceiver);
            mRequestReceiver = null;
        }
    }
}
