/*
 * Lists past downloads with their note names, tag names and creation date. The user can repeat one
 * by tapping it, or delete several through the inherited action mode. initView switches the action
 * bar to standard navigation, sets the title and builds a ListAdapter over the rows returned by
 * selectHisotryAll. A tap first validates the history download, showing the validation message and
 * stopping if it fails, then asks DownloadModel to download the tapped entry.
 */
package net.calretor.everdrop.core.activities.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.entities.HistoryEntity;
import net.calretor.everdrop.core.exception.ValidateException;
import net.calretor.everdrop.core.models.HistoryModel;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;

/**
 * 履歴のリストを選択して、ダウンロードを行う
 *
 */
public class HistoryListFragment extends ActionListFragmentBase implements AdapterView.OnItemClickListener {
    /**
     * These fields point at the views of the most recently bound row, not at a fixed row.
     */
    TextView mtvNote;
    TextView mtvTag;
    LinearLayout mllNote;
    LinearLayout mllTag;
    TextView mtvCal;

    public HistoryListFragment() {
        super(R.layout.activity_history_list);

        // Set before onCreateOptionsMenu runs, so the search and sort items are hidden on this
        // screen.
        mShowMenuSearch = false;
        mShowMenuSort = false;
    }

    @Override
    protected void bindView() {

    }

    @Override
    protected void bindListener() {
        mListview.setOnItemClickListener(this);
    }

    @Override
    protected void initView() {

        mActivity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActivity.setTitle(getString(R.string.title_fragment_history));

        // ヒストリーリストを表示する
        initHistoryList();

    }

    private void initHistoryList() {

        HistoryModel model = new HistoryModel(mAppContext);
        EntityCollection list = model.selectHisotryAll();
        mAdapter = new ListAdapter(list, R.layout.row_history,
                R.string.empty_list_history, R.string.empty_list_history_content);
    }

    @Override
    protected void initModel() {

    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // ダウンロード状態のチェック
        try {
            App.getInstance().getDownloadModel().validDownloadHistory();
        } catch (ValidateException e) {
            DialogUtil.showAlert(mActivity, e.getMessage());
            return;
        }

        HistoryEntity entity = (HistoryEntity) parent
                .getItemAtPosition(position);

        App.getInstance().getDownloadModel()
                .downloadFromHistory(mActivity, entity, new Callback.OnCallback() {
                    public void result(Bundle bundle) {
                    }

                    @Override
                    public void errord(Exception ex) {
                        // Only failures are shown to the user; a successful result needs no
                        // further action here.
                        DialogUtil.showAlert(getActivity(), R.string.err_download_retry);

                    }
                });

    }

    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;
        // Refresh here calls initView directly instead of the base refreshLoad, so the app cache
        // is not cleared. Other items go to the superclass.
        if (item.getItemId() == R.id.action_refresh) {
            initView();
            ret = true;
        }
        return ret == true ? ret : super.onOptionsItemSelected(item);
    }

    @Override
    protected void initAdapterView(ViewHolder holder, View convertView) {
        mtvNote = (TextView) convertView.findViewById(R.id.tvNote);
        mtvTag = (TextView) convertView.findViewById(R.id.tvTag);
        mllNote = (LinearLayout) convertView.findViewById(R.id.llNote);
        mllTag = (LinearLayout) convertView.findViewById(R.id.llTag);
        mtvCal = (TextView) convertView.findViewById(R.id.tvCalendar);

    }

    @Override
    protected void getAdapterView(Entity entity, ViewHolder holder, View convertView) {

        HistoryEntity historyEntity = (HistoryEntity) entity;
        // Rows are recycled, so the view fields are pointed at this row's views first.
        initAdapterView(holder, convertView);

        // Both sections are hidden first because a recycled row may still show the previous
        // entry's lists. Each one is shown again only when its text is non-empty.
        mllNote.setVisibility(View.GONE);
        mllTag.setVisibility(View.GONE);

        if (!StringUtil.isEmpty(historyEntity.getNote_name_list())) {
            mllNote.setVisibility(View.VISIBLE);
            mtvNote.setText(historyEntity.getNote_name_list());
        }
        if (!StringUtil.isEmpty(historyEntity.getTag_name_list())) {
            mllTag.setVisibility(View.VISIBLE);
            mtvTag.setText(historyEntity.getTag_name_list());
        }

        // The created time is stored as a long and formatted by DateUtil for display.
        String dt = DateUtil.ConvertLongToDateString(historyEntity.getCreated());
        mtvCal.setText(dt);
    }

    public void onClick(View v) {

    }

    @Override
    protected void actionDeleteItems(ActionMode mode, int checkedCount, SparseBooleanArray list) {
        HistoryModel model = new HistoryModel(mAppContext);

        // The sparse array is walked by index; keyAt gives the list position, and the stored value
        // says whether that position is still checked.
        int max = list.size();
        for (int i = 0; i < max; i++) {
            int key = list.keyAt(i);

            // 選択された行のみ削除する
            boolean isChecked = list.get(key);
            if (isChecked) {
                HistoryEntity entity = (HistoryEntity) mListview.getItemAtPosition(key);
                try {
                    model.deleteHistory(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
