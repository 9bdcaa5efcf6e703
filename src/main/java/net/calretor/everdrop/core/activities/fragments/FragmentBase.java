/*
 * Common base for the app's fragments. It inflates the layout id passed to the constructor, keeps
 * the activity and the application context, and drives subclasses through a fixed setup order.
 * Once the activity is created, bindListView, bindView, bindListener, initModel and initView run
 * in that order: views are found before listeners are attached, and the model is set up before the
 * view is filled. The three flags decide which items of the shared options menu are shown, and
 * refreshLoad clears the app cache before calling initView again.
 */
package net.calretor.everdrop.core.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.activities.MainActivity;
import net.calretor.framework.view.ViewUtil;

/**
 * フラグメント
 *
 */
public abstract class FragmentBase extends Fragment {

    private int mLayoutID = -1;

    protected Activity mActivity;
    protected Context mAppContext;
    protected View mRootView;

    /**
     * Subclasses change these flags in their constructor, before onCreateOptionsMenu reads them.
     * Search and sort are shown by default; select-all is shown only when requested.
     */
    protected boolean mShowMenuSearch = true;
    protected boolean mShowMenuSort = true;
    protected boolean mShowMenuSelectAll = false;

    public FragmentBase(int layoutRid) {
        mLayoutID = layoutRid;
    }

    public void onStart() {
        super.onStart();

        startTracking();

    }

    private void startTracking() {
        if (this.getClass().getSimpleName().equals("SearchNoteFragment")) {
        }
    }

    public void onStop() {
        super.onStop();

        stopTracking();
    }

    private void stopTracking() {
        if (this.getClass().getSimpleName().equals("SearchNoteFragment")) {
        }
    }

    protected void bindListView() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View v = inflater.inflate(mLayoutID, container, false);

        mActivity = this.getActivity();
        // mActivity and mAppContext are assigned here, so subclass code that uses them is valid
        // only after onCreateView.
        mAppContext = mActivity.getApplicationContext();

        mRootView = v;

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        bindListView();
        bindView();
        bindListener();
        initModel();
        initView();

    }

    protected abstract void initModel();

    public void showDropActivity() {
        ViewUtil.showActivity(mActivity, MainActivity.class);
    }

    protected abstract void bindView();

    protected abstract void bindListener();

    protected abstract void initView();

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.common_menu, menu);

        // 検索のメニューを非表示
        if (!mShowMenuSearch) {
            MenuItem mi = menu.findItem(R.id.action_search);
            mi.setVisible(false);
        }

        // 並び替えのメニューを非表示
        if (!mShowMenuSort) {
            MenuItem mi = menu.findItem(R.id.action_sort);
            mi.setVisible(false);
        }

        if (mShowMenuSelectAll) {
            MenuItem mi = menu.findItem(R.id.action_select_all);
            mi.setVisible(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == R.id.action_refresh) {
            refreshLoad();
            ret = true;
        } else if (item.getItemId() == R.id.action_search) {
            toggleSearch();

        }
        // Only refresh counts as handled here. Search toggles but still falls through to the
        // superclass, whose result is returned.
        return ret == true ? ret : super.onOptionsItemSelected(item);
    }

    public void refreshLoad() {
        // The app-wide cache is cleared before initView rebuilds the view.
        App.getInstance().clearCacheAll();
        initView();
    }

    protected void toggleSearch() {

    }

}
