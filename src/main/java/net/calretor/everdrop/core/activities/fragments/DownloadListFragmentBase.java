/*
 * Base for list screens where the user picks notes and tags to download. The list has no built-in
 * choice mode, so each row shows its own checkbox. bindView finds the download button, the
 * selection text and the search fragment before the parent binds its views, and bindListener
 * routes both controls to onClick. The counts held by the shared DownloadModel drive
 * updateDownloadState, which rewrites the selection text, its style and the button state each time
 * a row's checkbox is applied. Pressing download starts the model's download; tapping the
 * selection text opens TargetActivity.
 */
package net.calretor.everdrop.core.activities.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.activities.TargetActivity;
import net.calretor.everdrop.core.exception.ValidateException;
import net.calretor.everdrop.core.models.DownloadModel;
import net.calretor.everdrop.core.util.Const;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.interfaces.Callback;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.ViewUtil;

public abstract class DownloadListFragmentBase extends ListFragmentBase implements
        View.OnClickListener {

    /**
     * Built in bindView through buildFragment; toggleSearch dereferences it, so it must be bound
     * before search can be toggled.
     */
    protected SearchNoteFragment mSearchNoteFragment;

    LinearLayout mllDownload;
    TextView mtvSelectionInfo;
    BootstrapButton mbtnDonwload;

    public DownloadListFragmentBase(int layoutRid) {
        super(layoutRid, ListView.CHOICE_MODE_NONE);
    }

    @Override
    protected void bindListener() {
        mbtnDonwload.setOnClickListener(this);
        mtvSelectionInfo.setOnClickListener(this);
        // the refresh button of the not-connected panel
        super.bindListener();
    }

    protected void toggleSearch() {
        super.toggleSearch();
        ViewUtil.visibleToggle(mSearchNoteFragment.mllSearch);
    }

    @Override
    protected void bindView() {

        mbtnDonwload = (BootstrapButton) mActivity.findViewById(R.id.btnDownload);
        mtvSelectionInfo = (TextView) mActivity.findViewById(R.id.tvSelection);
        mllDownload = (LinearLayout) mActivity.findViewById(R.id.llActionDownload);

        mSearchNoteFragment = SearchNoteFragment.buildFragment(getFragmentManager(), R.id.frag_search_note);

        super.bindView();
    }

    public void onClick(View v) {
        if (v == mbtnDonwload) {
            DownloadModel dropModel = App.getInstance().getDownloadModel();
            dropModel.actionDownloadStart(mActivity, new Callback.OnCallback() {
                @Override
                public void result(Bundle bundle) {
                    DialogUtil.showToast(mAppContext, mAppContext.getString(R.string.confirm_quit_download), Toast.LENGTH_LONG);
                    // On a successful start a long toast is shown and the hosting activity is
                    // finished.
                    mActivity.finish();
                }

                @Override
                public void errord(Exception ex) {

                }
            });
        }
        else if (v == mtvSelectionInfo) {
            showTargetList();

        }
        // The parent's onClick still runs for every view, including the two handled above, so it
        // can react to its own buttons.
        super.onClick(v);

    }

    private void showTargetList() {
        // ターゲットの取得
        DownloadModel dropModel = App.getInstance().getDownloadModel();
        // The target list opens only when the model already holds a target.
        if (dropModel.hasTarget()) {
            ViewUtil.showActivityResult(mActivity, TargetActivity.class, Const.REQUEST_TARGET_LIST);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void updateDownloadState() {

        DownloadModel dropModel = App.getInstance().getDownloadModel();
        int selectNoteCnt = dropModel.getTargetNoteCnt();
        int selectTagCnt = dropModel.getTargetTagCnt();

        // Example: 2 notes and 1 tag give 3, so the else branch builds the text from both parts.
        // With 0 notes and 1 tag, the note part stays an empty string.
        int selectAllCnt = selectNoteCnt + selectTagCnt;

        String selectInfoNote = "";
        String selectInfoTag = "";

        if (selectNoteCnt > 0) {
            selectInfoNote = getString(R.string.select_download_note, selectNoteCnt);
        }
        if (selectTagCnt > 0) {
            selectInfoTag = getString(R.string.select_download_tag, selectTagCnt);
        }

        mActivity.findViewById(R.id.rlRoot);
        TextPaint textPaint = mtvSelectionInfo.getPaint();

        // 0件の場合は灰色文字
        if (selectAllCnt == 0) {
            mtvSelectionInfo.setText(getString(R.string.empty_target));
            textPaint.setUnderlineText(false);
            mbtnDonwload.setBootstrapButtonEnabled(false);

            mtvSelectionInfo.setTypeface(null, Typeface.NORMAL);
            mtvSelectionInfo.setTextColor(getResources().getColor(R.color.text_color_disable));

        }
        else {

            String selectAllInfo = getString(R.string.select_download_all, selectInfoNote, selectInfoTag);
            mtvSelectionInfo.setText(selectAllInfo);
            mbtnDonwload.setBootstrapButtonEnabled(true);

            mtvSelectionInfo.setTypeface(null, Typeface.BOLD);
            textPaint.setUnderlineText(true);
            mtvSelectionInfo.setTextColor(getResources().getColor(R.color.text_color_link));
        }


        // Validation runs after the count-based setting, so a failed validDownload disables the
        // button even when items are selected.
        try {
            App.getInstance().getDownloadModel().validDownload();

        } catch (ValidateException e) {
            mbtnDonwload.setBootstrapButtonEnabled(false);
        }

    }

    /**
     * Shows the row's checkbox in the given state and then recomputes the selection summary from
     * the model, so each call refreshes the counter text and the button.
     */
    protected void applyCondition(ViewHolder holder, boolean isSelected) {
        holder.cbCheck.setVisibility(View.VISIBLE);
        holder.cbCheck.setChecked(isSelected);
        updateDownloadState();
    }

    @Override
    protected void getAdapterView(Entity entity, ViewHolder holder, View convertView) {

    }

    @Override
    protected void initView() {
        super.initView();

        // Runs after the parent's initView, so it acts on whatever the parent has just set up.
        setAllwaysChoiceMode();


    }

    public void updateDownloadStateRefresh() {
        updateDownloadState();
        // Recomputes the summary, then notifies the adapter so the rows redraw from the current
        // state.
        mAdapter.notifyDataSetChanged();
    }
}
