/*
 * Shows the user's tags as a checkable, filterable list whose check marks mirror the download
 * model's condition tags. bindView takes the SearchView from the activity, then initView sets the
 * title and, only when a network connection is available, wires the search box and requests the
 * tags from App behind a wait dialog. The callback creates the adapter on the first load and swaps
 * its data on later loads. Each row bind recomputes the check state from the model. A click
 * toggles the tag in the model unless a download is running.
 */
package net.calretor.everdrop.core.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SearchView;
import android.widget.TextView;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.entities.TagsEntity;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;
import net.calretor.framework.util.AsyncUtil;

/**
*
 * タグ一覧

*/
public class TagListListFragment extends DownloadListFragmentBase implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener{

    // 内部状態
    int mNoteOffset = 0;
    /**
     * Looked up through mActivity rather than a fragment root view, so the searchView1 widget must
     * be part of the activity's layout. It stays null until bindView has run, and initView
     * dereferences it.
     */
    SearchView metSearchTag;

    /**
     * Passes the tag list layout to the base class.
     */
    public TagListListFragment() {
        super(R.layout.activity_tag_list);
        // Turns off the base class's search and sort menu entries, because filtering on this
        // screen goes through the SearchView instead.
        mShowMenuSearch = false;
        mShowMenuSort = false;
    }

    @Override
    protected void bindView() {
        // Assigned before super.bindView, so the field is already set for anything the base class
        // does while binding.
        metSearchTag = (SearchView) mActivity.findViewById(R.id.searchView1);
        super.bindView();
    }

    // View設定
    @Override
    protected void initView() {
        super.initView();

        mActivity.setTitle(getString(R.string.title_fragment_tag));

        // Without a connection the method stops here, so the query listener is never attached and
        // no tag request or adapter creation happens.
        if (!validConnectNetwork()) {
            return ;
        }

        // 検索設定
        metSearchTag.setIconifiedByDefault(false);
        metSearchTag.setOnQueryTextListener(this);
        metSearchTag.setSubmitButtonEnabled(false);

        // Turns on the ListView's own text filtering, alongside the adapter filter that
        // onQueryTextChange drives.
        mListview.setTextFilterEnabled(true);

        // リスト表示
        final AsyncUtil async = new AsyncUtil(mActivity);
        // The dialog opens before the request starts. Both callback branches close it, so any new
        // exit path from the callback must also call async.close().
        async.startWaitDialog();
        App.getInstance().findTags(new Callback.OnCallbackEntityList() {
            @Override
            public void complete(final EntityCollection result, final Bundle optionData) {
                // The first load builds the adapter with the row layout and the two empty-list
                // messages. Later loads keep the same adapter and only replace its data before the
                // refresh below.
                if (mAdapter == null) {
                    mAdapter = new ListAdapter(result, R.layout.row_note, R.string.empty_list_tag, R.string.empty_list_tag_content);
                } else {
                    mAdapter.setData(result);
                }
                mAdapter.notifyDataSetChanged();
                async.close();
            }
            @Override
            public void errord(final Exception exce) {
                // On failure only the dialog is closed. The adapter is left as it was, which is
                // still null if no earlier load succeeded.
                async.close();
            }
        });
    }

    @Override
    protected void initModel() {
    }

    @Override
    protected void initAdapterView(ViewHolder holder, View v) {
        // Row views are looked up once per inflated row and kept in the holder, so getAdapterView
        // can reuse them without another lookup.
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        holder.tvTitle = tvTitle;    
        CheckBox cbCheck = (CheckBox) v.findViewById(R.id.cbCheck);
        holder.cbCheck = cbCheck;
    }
    @Override
    protected void getAdapterView(final Entity entity, ViewHolder holder,View v) {
        // A null entity leaves the row exactly as it was, including any text from a recycled view.
        if (entity != null) {
            super.getAdapterView(entity, holder, v);
            final TagsEntity tagsEntity = (TagsEntity) entity;

            // タイトル
            holder.tvTitle.setText(tagsEntity.getTitle());

            // The check state is not taken from the entity. It is recomputed from the download
            // model on every bind, so a toggle made anywhere shows up on the next redraw.
            boolean flgChecked = false;
            if (App.getInstance().getDownloadModel().containConditionTag(tagsEntity)) {
                flgChecked = true;
            }

    		// The entity's flag is overwritten with the model's answer before applyCondition draws
    		// it, so the model is the single source of truth.
    		tagsEntity.setChecked(flgChecked);
            applyCondition(holder, tagsEntity.isCheckd());
        }
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While a download is running, clicks are ignored, so the condition tags cannot change
        // mid-download.
        if(App.getInstance().isDownloading()) {
            return ;
        }
        TagsEntity tagsEntity = (TagsEntity) parent.getItemAtPosition(position);
        // The model is toggled first. Only this row is then redrawn, through the holder stored in
        // the view's tag, without refreshing the whole list.
        App.getInstance().getDownloadModel().toggleConditionTag(tagsEntity);
        ViewHolder holder = (ViewHolder) view.getTag();
        applyCondition(holder, tagsEntity.isCheckd());
	}

    /**
     * リスナーを設定します。
     */
    @Override
    protected void bindListener() {
        // Registers this fragment as the click handler before the base class binds its own
        // listeners.
        mListview.setOnItemClickListener(this);
        super.bindListener();
    }

    @Override
    public void clearListWithCache() {
        // Clears the base list, then also drops App's tag cache.
        super.clearListWithCache();
        App.getInstance().clearCacheTag();
    }

    /******************************************************************************
     * クラスメソッド：SearchView.OnQueryTextListener のメソッド
     *****************************************************************************/
    /**
     * テキストボックスでのテキスト入力イベントを処理します。
     * {@link SearchView.OnQueryTextListener#onQueryTextChange(String)} のオーバライドです。
     * 
     * @param newText 新しいテキスト
     * 
     * @return 入力を消費した時は true, 上位階層にも伝搬される場合は false
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        // Null or empty text resets the filter instead of filtering by an empty string.
        // TextUtils.isEmpty accepts null.
        if (TextUtils.isEmpty(newText)) {
            mAdapter.resetFilter();
        } else {
            mAdapter.getFilter().filter(newText);
        }
        return true;
    }

    /**
     * テキストボックスでのテキスト送信イベントを処理します。
     * {@link SearchView.OnQueryTextListener#onQueryTextSubmit(String)} のオーバライドです。
     * 
     * @param query クエリ文字列
     * 
     * @return 入力を消費した時は true, 上位階層にも伝搬される場合は false
     */
    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Submitting does nothing extra. Returning true tells the SearchView the query was
        // handled, so its default submit action is skipped.
        return true;
    }

}
