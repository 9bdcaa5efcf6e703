/*
 * Adds a contextual action bar with delete, select-all and unselect items to a list in
 * multiple-choice modal mode. The items are added when the action mode opens, and clicks are
 * routed by menu id to one of three handlers. Delete first asks for confirmation. It then runs the
 * subclass's actionDeleteItems through AsyncUtil, and on success it shows a toast, closes the
 * action mode and calls initView again. Select-all and unselect swap which of the two items is
 * visible, so only the one that applies is offered.
 */
package net.calretor.everdrop.core.activities.fragments;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.util.Const;
import net.calretor.framework.util.AsyncListener;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.view.DialogUtil;

public abstract class ActionListFragmentBase extends ListFragmentBase implements View.OnClickListener {

    protected MenuItem mMenuDelete;
    MenuItem mMenuSelectAll;
    MenuItem mMenuUnSelectAll;
    /**
     * Subclasses set this to false before the action mode is created to leave the delete item out;
     * it is read only in onMultiChoiceCreateActionMode.
     */
    protected boolean mShowMenuDelete = true;

    public ActionListFragmentBase(int layoutRid) {
        super(layoutRid, ListView.CHOICE_MODE_MULTIPLE_MODAL);
    }

    @Override
    protected void onMultiChoiceCreateActionMode(ActionMode mode, Menu menu) {
        super.onMultiChoiceCreateActionMode(mode, menu);
        if (mShowMenuDelete) {
            // The menu ids must match the ids tested in onMultiChoiceActionItemClicked.
            // When mShowMenuDelete is false, the delete id is never added and mMenuDelete stays
            // unset.
            mMenuDelete = menu.add(android.view.Menu.NONE, Const.MENU_ID_DELETE, 0, "Delete")
                    .setIcon(R.drawable.ic_menu_delete);
            mMenuDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        mMenuSelectAll = menu.add(Menu.NONE, Const.MENU_ID_SELECT_ALL, 0, "SelectAll").setIcon(
                R.drawable.ic_menu_select_all);
        mMenuSelectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        mMenuUnSelectAll = menu.add(Menu.NONE, Const.MENU_ID_UNSELECT_ALL, 0, "Unselect").setIcon(
                R.drawable.ic_menu_unselect_all);
        mMenuUnSelectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The bar opens showing only select-all; the unselect item becomes visible after
        // select-all is used.
        mMenuUnSelectAll.setVisible(false);
    }

    @Override
    public void onMultiChoiceActionItemClicked(ActionMode mode, MenuItem item) {
        super.onMultiChoiceActionItemClicked(mode, item);

        // 選択アイテムの取得
        int checkedCount = mListview.getCheckedItemCount();
        // The count and checked positions are read once, before dispatch. On the delete path the
        // dialog and async callbacks capture them, so they describe the selection at the moment
        // the item was tapped.
        SparseBooleanArray list = mListview.getCheckedItemPositions();

        if (item.getItemId() == Const.MENU_ID_DELETE) {
            actionDelete(mode, checkedCount, list);

        } else if (item.getItemId() == Const.MENU_ID_SELECT_ALL) {
            actionSelectAll(mode, checkedCount, list);

        } else if (item.getItemId() == Const.MENU_ID_UNSELECT_ALL) {
            actionUnselectAll(mode, checkedCount, list);
        }

    }

    private void actionDelete(final ActionMode mode, final int checkedCount, final SparseBooleanArray list) {

        // 確認メッセージの表示
        String msg = getString(R.string.confirm_delete, checkedCount);
        DialogUtil.showConfirm(mActivity, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AsyncListener listener = new AsyncListener() {
                    @Override
                    public boolean doInBackground() {
                        // doInBackground always returns true, so the success branch in
                        // onPostExecute depends only on this call completing.
                        actionDeleteItems(mode, checkedCount, list);
                        return true;
                    }

                    @Override
                    public void onPostExecute(Boolean result) {
                        // 終了処理とモード解除
                        if (result) {
                            String msg = mAppContext.getString(R.string.complete_delete, checkedCount);
                            DialogUtil.showToast(mActivity, msg);
                            // The action mode is finished before initView is called, so the
                            // subclass reloads the list after the selection bar is gone.
                            mode.finish();
                            initView();
                        }
                    }
                };
                AsyncUtil async = new AsyncUtil(mActivity, listener);
                async.run();
            }
        });
    }

    private void actionSelectAll(ActionMode mode, int checkedCount, SparseBooleanArray list) {
        // Checks every row through the base class, then swaps the items so that unselect is
        // offered next.
        selectAllRow(true);
        mMenuSelectAll.setVisible(false);
        mMenuUnSelectAll.setVisible(true);
    }

    private void actionUnselectAll(ActionMode mode, int checkedCount, SparseBooleanArray list) {
        // Mirror of actionSelectAll: clears every row and shows select-all again.
        selectAllRow(false);
        mMenuSelectAll.setVisible(true);
        mMenuUnSelectAll.setVisible(false);
    }

    /**
     * Implementations remove the rows whose positions are marked true in list. It is called only
     * from the delete path, after the user confirms.
     */
    protected abstract void actionDeleteItems(ActionMode mode, int checkedCount, SparseBooleanArray list);

}
