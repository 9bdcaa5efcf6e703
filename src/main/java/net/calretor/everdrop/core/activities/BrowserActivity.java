/*
 * Shows either a note's downloaded HTML page or a single image or URL in a WebView, with a
 * font-size slider, zoom controls and a full-screen toggle. initView reads a NotesEntity from the
 * launching intent. For a note that has a notebook guid, it reads the HTML file from disk, adds
 * width limits to images and blocks, and loads the result against the note's download folder.
 * Links to images or local content open another instance of this activity, marked by the guid
 * "imageview", and other links go to external apps. Full view, zoom and font size are kept in
 * preferences and read back each time initView runs, and onDestroy tears the WebView down.
 */
package net.calretor.everdrop.core.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.beardedhen.androidbootstrap.FontAwesomeText;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.models.DownloadModel;
import net.calretor.everdrop.core.util.Const;
import net.calretor.everdrop.core.util.PreferenceHelper;
import net.calretor.framework.system.Manager;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.WebTouchView;

public class BrowserActivity extends ActivityBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    WebTouchView mwvBrowser;
    SeekBar msbSeek;
    NotesEntity mnotesEntity;
    /**
     * True only when the entity's guid is "imageview". It switches off the wide viewport and hides
     * the source and font-size menu items.
     */
    Boolean mIsImageViewer = false;
    /**
     * Screen width in pixels minus 5, used as the max-width in the CSS injected into note HTML.
     */
    float mScreenWidth;
    private int mCurrentScrollY = 0;
    /**
     * Container for the font slider and its two buttons; its visibility also decides what the back
     * key does first.
     */
    LinearLayout mllSeek;
    FontAwesomeText mbtnDefault;
    FontAwesomeText mbtnSeekClose;

    /**
     * The layout id passed here must contain every view id that bindView looks up.
     */
    public BrowserActivity() {
        super(R.layout.activity_browser);
    }

    @Override
    protected void initModel() {

    }

    protected void bindView() {
        mwvBrowser = (WebTouchView) findViewById(R.id.wvBrowser);
        msbSeek = (SeekBar) findViewById(R.id.sbSeek);
        mllSeek = (LinearLayout) findViewById(R.id.llSeek);
        mbtnDefault = (FontAwesomeText) findViewById(R.id.btnDefault);
        mbtnSeekClose = (FontAwesomeText) findViewById(R.id.btnSeekClose);
    }


    protected void bindListener() {
        msbSeek.setOnSeekBarChangeListener(this);
        mbtnSeekClose.setOnClickListener(this);
        mbtnDefault.setOnClickListener(this);
    }


    /**
     * The reset button stores BROWSER_FONT_SIZE_DEFAULT. initView treats that stored value as a
     * marker and swaps in the WebView's own default size, so after a reset the next start uses the
     * WebView's size rather than the constant. Both branches still fall through to the base class
     * handler.
     */
    public void onClick(View view) {
        if (view == mbtnDefault) {
            mwvBrowser.getSettings().setDefaultFontSize(Const.BROWSER_FONT_SIZE_DEFAULT);
            PreferenceHelper.saveInteger(getApplicationContext(), PreferenceHelper.KEY_BROWSER_FONT_SIZE, Const.BROWSER_FONT_SIZE_DEFAULT);
            msbSeek.setProgress(Const.BROWSER_FONT_SIZE_DEFAULT);
            DialogUtil.showToast(getApplicationContext(), R.string.retrun_default);
        } else if (view == mbtnSeekClose) {
            mllSeek.setVisibility(View.GONE);
        }
        super.onClick(view);
    }


    /**
     * Uses mwvBrowser and msbSeek, so bindView must have run before this. The intent must carry a
     * NotesEntity under INTENT_KEY_ENTITY, or the getGuid call below throws.
     */
    protected void initView() {
        try {

            // hideMenu acts only while the action bar is showing, and it writes the full-view
            // preference back as true.
            boolean isFullView = PreferenceHelper.getBoolean(getApplicationContext(), PreferenceHelper.KEY_BROWSER_FULL_VIEW, false);
            if (isFullView) {
                hideMenu();
            }

            mScreenWidth = Manager.getPixelSizeWidth(getApplicationContext());
            mScreenWidth = mScreenWidth - 5;

            getActionBar().setDisplayHomeAsUpEnabled(true);

            mnotesEntity = (NotesEntity) getIntent().getSerializableExtra(Const.INTENT_KEY_ENTITY);
            // The guid "imageview" is set by shouldOverrideUrlLoading below when it opens an image
            // in a new instance.
            if (mnotesEntity.getGuid() != null && mnotesEntity.getGuid().equals("imageview"))
                mIsImageViewer = true;

            setTitle(mnotesEntity.getTitle());

            ProgressBar progress = new ProgressBar(BrowserActivity.this);

            mwvBrowser.getSettings().setJavaScriptEnabled(true);
            mwvBrowser.getSettings().setAllowFileAccessFromFileURLs(false);
            mwvBrowser.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mwvBrowser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            mwvBrowser.getSettings().setSupportZoom(true);

            boolean isZoom = PreferenceHelper.getBoolean(getApplicationContext(), PreferenceHelper.KEY_BROWSER_ZOOM, false);
            // Pinch zoom is on either way; the zoom preference only decides whether the on-screen
            // zoom buttons are drawn.
            if (isZoom) {
                mwvBrowser.getSettings().setBuiltInZoomControls(true);
                mwvBrowser.getSettings().setDisplayZoomControls(true);
            } else {
                mwvBrowser.getSettings().setBuiltInZoomControls(true);
                mwvBrowser.getSettings().setDisplayZoomControls(false);
            }

            // Notes get a wide viewport and start zoomed out to fit the page, while the image
            // viewer turns both off.
            if (!mIsImageViewer) {
                mwvBrowser.getSettings().setUseWideViewPort(true);
                mwvBrowser.getSettings().setLoadWithOverviewMode(true);
            } else {
                mwvBrowser.getSettings().setUseWideViewPort(false);
                mwvBrowser.getSettings().setLoadWithOverviewMode(false);
            }

            // A stored value equal to the default constant means "no choice made", so the
            // WebView's current default size is used instead. The slider tops out at 72, and
            // onProgressChanged keeps user changes at 10 or above.
            int fontSieze = PreferenceHelper.getInt(getApplicationContext(), PreferenceHelper.KEY_BROWSER_FONT_SIZE, Const.BROWSER_FONT_SIZE_DEFAULT);
            if (fontSieze == Const.BROWSER_FONT_SIZE_DEFAULT) {
                fontSieze = mwvBrowser.getSettings().getDefaultFontSize();
            }
            mwvBrowser.getSettings().setDefaultFontSize(fontSieze);
            msbSeek.setMax(72);
            msbSeek.setProgress(fontSieze);

            mwvBrowser.getSettings().setAppCacheEnabled(true);
            // 1024 * 1024 * 8 = 8,388,608 bytes of application cache.
            mwvBrowser.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

            // Single taps go to the default handling, and flings return false so they are never
            // reported as consumed.
            mwvBrowser.addGestureDeetctor(new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            }));

            // Only notes with a notebook guid are read from disk and restyled. The image viewer
            // and entities without a notebook guid load path_html directly as a URL.
            if (!mIsImageViewer && mnotesEntity.getNotebook_guid() != null) {

                StringBuilder fileContent = new StringBuilder();

                String path = mnotesEntity.getPath_html();

                path = path.replace("file:///", "");

                FileInputStream stream = null;
                BufferedReader reader = null;
                try {
                    stream = new FileInputStream(path);
                    // The file is decoded as UTF-8, the same encoding named to loadDataWithBaseURL
                    // below.
                    reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    String line;
                    // readLine drops line breaks, so each line gets its own back. If the file is
                    // missing or unreadable, the error is shown and whatever was read, possibly
                    // nothing, is still styled and loaded.
                    while ((line = reader.readLine()) != null) {
                        fileContent.append(line).append('\n');
                    }
                } catch (FileNotFoundException e) {
                    DialogUtil.showToast(this, e.getMessage());
                } catch (IOException e) {
                    DialogUtil.showToast(this, e.getMessage());
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Limit images and text blocks to the screen width
                StringBuilder imgContent = new StringBuilder(fileContent.toString().replaceAll("<img ", "<img style='max-width:" + mScreenWidth + "px!important;height:auto!important;' "));
                // Every occurrence of "</head>" gets a style block before it, and a page without
                // one gets only the inline img styles from the previous step. The float prints
                // with a decimal, so a 1080-pixel screen gives "max-width:1075.0px".
                StringBuilder styledContent = new StringBuilder(imgContent.toString().
                        replace("</head>", "<style type=\"text/css\"><!-- div,p,span{max-width:" + mScreenWidth + "px!important;height:auto!important;} img{max-width:" + mScreenWidth + "px!important;height:auto!important;} --></style></head> "));
                String fixedContent = styledContent.toString();
                styledContent.setLength(0);
                DownloadModel dm = new DownloadModel(getApplicationContext());
                String root = dm.getDownloadDirectoryPath(mnotesEntity);

                // The base URL is the note's download directory with a trailing slash, so relative
                // references inside the HTML resolve against the files downloaded for that note.
                mwvBrowser.loadDataWithBaseURL("file:///" + root + "/", fixedContent, "text/html", "UTF-8", null);

            } else {
                mwvBrowser.loadUrl(mnotesEntity.getPath_html());
            }

            // Long press shows or hides the action bar. Returning false leaves the event
            // unconsumed, so other long-press handling still runs.
            mwvBrowser.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    toggleMenu();
                    return false;
                }
            });


            mwvBrowser.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Matching runs on a lower-cased copy, and each test is a substring search
                    // anywhere in the URL. "PHOTO.PNG?x=1" matches ".png", and so does a page
                    // named "a.png.html".
                    String vUrl = url.toLowerCase();

                    // Local content and images open in a new viewer, other links in an external app
                    if (vUrl.indexOf("net.calretor.everdrop.core") > -1
                            || vUrl.indexOf("data:image") > -1
                            || vUrl.indexOf(".jpg") > -1
                            || vUrl.indexOf(".png") > -1
                            || vUrl.indexOf(".gif") > -1) {


                        // The new entity carries only the URL and the marker guid. The new
                        // instance therefore sets mIsImageViewer, and with no notebook guid it
                        // takes the loadUrl branch.
                        NotesEntity notesEntity = new NotesEntity();
                        notesEntity.setPath_html(url);
                        notesEntity.setGuid("imageview");
                        Intent intent = new Intent(getApplicationContext(),
                                BrowserActivity.class);
                        // NEW_TASK combined with MULTIPLE_TASK starts a separate task for every
                        // tapped link instead of bringing an existing one forward.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra(Const.INTENT_KEY_ENTITY, notesEntity);
                        startActivity(intent);

                        // Stopping the load and returning true keeps this WebView on the note
                        // while the image opens elsewhere.
                        view.stopLoading();
                        return true;
                    } else {
                        // Every other link goes to an external app. Returning true keeps this
                        // WebView on the current page, also when no app handles the link.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            DialogUtil.showToast(getApplicationContext(), e.getMessage());
                        }
                    }
                    return true;
                }
            });
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * The action bar's current visibility is the state being toggled. showMenu and hideMenu both
     * save the full-view preference, so the choice is restored on the next start.
     */
    private void toggleMenu() {
        if (getActionBar().isShowing()) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    /**
     * Only the stored preference flips, and this WebView's zoom controls stay as they are. The new
     * setting takes effect the next time initView runs, which the alert tells the user.
     */
    private void toggleZoom() {
        boolean isZoom = PreferenceHelper.getBoolean(getApplicationContext(), PreferenceHelper.KEY_BROWSER_ZOOM, false);

        isZoom = !isZoom;

        PreferenceHelper.saveBoolean(getApplicationContext(), PreferenceHelper.KEY_BROWSER_ZOOM, isZoom);
        DialogUtil.showAlert(this, R.string.toggle_zoom);
    }

    /**
     * Shows or hides the font-size slider panel; it is reached from the menu and from the back
     * key.
     */
    private void toggleSeek() {
        if (mllSeek.getVisibility() == View.VISIBLE) {
            mllSeek.setVisibility(View.GONE);
        } else {
            mllSeek.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The window flags are swapped in pairs so that the forced not-fullscreen flag and the
     * fullscreen flag are never set together; hideMenu does the reverse.
     */
    private void showMenu() {
        if (!getActionBar().isShowing()) {
            getActionBar().show();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            PreferenceHelper.saveBoolean(getApplicationContext(), PreferenceHelper.KEY_BROWSER_FULL_VIEW, false);
        }
    }

    private void hideMenu() {
        if (getActionBar().isShowing()) {
            getActionBar().hide();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            PreferenceHelper.saveBoolean(getApplicationContext(), PreferenceHelper.KEY_BROWSER_FULL_VIEW, true);
        }
    }

    /**
     * The WebView is stopped and removed from its parent before destroy, and its clients are
     * cleared so no callback reaches this activity afterwards. Any exception is only logged, so
     * super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            mwvBrowser.setVisibility(View.GONE);
            mwvBrowser.stopLoading();
            ViewGroup parent = (ViewGroup) mwvBrowser.getParent();
            if (parent != null) {
                parent.removeView(mwvBrowser);
            }
            mwvBrowser.clearCache(true);
            mwvBrowser.setWebViewClient(null);
            mwvBrowser.setWebChromeClient(null);
            mwvBrowser.removeAllViews();
            mwvBrowser.destroy();
            mwvBrowser = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids must match the cases in onOptionsItemSelected.
        menu.add(0, Const.MENU_ID_SHARE, 0, R.string.menu_share).setTitle(R.string.menu_share).setIcon(R.drawable.ic_menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // The source and font-size items appear only for notes. Source is added only when the note
        // has a non-empty source URL.
        if (!mIsImageViewer) {
            if (!StringUtil.isEmpty(mnotesEntity.getSource_url()))
                menu.add(0, Const.MENU_ID_SOURCE, 0, R.string.menu_source).setTitle(R.string.menu_source).setIcon(R.drawable.ic_menu_cloud).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            menu.add(0, Const.MENU_ID_FONT_SIZE, 0, R.string.menu_font_size).setTitle(R.string.menu_font_size).setIcon(R.drawable.ic_menu_font_size).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Zoom and full-view are offered in both modes.
        menu.add(0, Const.MENU_ID_ZOOM, 0, R.string.menu_zoom).setTitle(R.string.menu_zoom).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, Const.MENU_ID_FULL, 0, R.string.menu_full).setTitle(R.string.menu_full).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here report true, and unknown ids go to the base class.
        boolean ret = true;
        switch (item.getItemId()) {
            case Const.MENU_ID_SHARE:
                App.getInstance().getDownloadModel().showShareBrowser(mnotesEntity.getPath_html());
                break;
            case Const.MENU_ID_INDEX:
                break;
            case Const.MENU_ID_SOURCE:
                App.getInstance().getDownloadModel().showBrowserFromSource(mnotesEntity.getSource_url());
                break;
            case Const.MENU_ID_FONT_SIZE:
                toggleSeek();
                break;
            case Const.MENU_ID_FULL:
                toggleMenu();
                break;
            case Const.MENU_ID_ZOOM:
                toggleZoom();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }


    /**
     * Back is handled in order. An open slider is closed first, then WebView history is walked
     * back, and only when neither applies does the event reach the default handling. Only
     * ACTION_DOWN is checked, so other key actions always pass to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mllSeek.getVisibility() == View.VISIBLE) {
                    toggleSeek();
                    return true;
                }
                if (mwvBrowser.canGoBack()) {
                    mwvBrowser.goBack();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The up arrow finishes this activity, and the event is still passed to the base class.
        if (android.R.id.home == item.getItemId()) {
            this.finish();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Only drags by the user resize text, so setProgress calls from onClick and initView do not
     * run this body. A drag to 6 snaps the bar back to 10 and uses size 10, and that inner
     * setProgress call does not loop because it is not from the user. The size changes live, but
     * nothing is saved here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if (fromUser) {
            int progress = seekBar.getProgress();
            if (progress < 10) {
                seekBar.setProgress(10);
                progress = 10;
            }
            mwvBrowser.getSettings().setDefaultFontSize(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The size is saved only when the drag ends, so the saved value is the final bar position
        // after any clamp to 10.
        PreferenceHelper.saveInteger(getApplicationContext(), PreferenceHelper.KEY_BROWSER_FONT_SIZE, seekBar.getProgress());
    }
}
