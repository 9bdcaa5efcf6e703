/*
 * Shows notes as a paged list in which tapping a row toggles whether that note belongs to the
 * download set. loadList asks App.findNotes for one page, using the search fragment's notebook,
 * tags and title, the current sort order and mNoteOffset. Its callback creates or extends the
 * adapter and advances the offset. Further pages are requested when scrolling reaches the last row
 * or when the footer's continue button is pressed. misLoading blocks a second request and also
 * marks that no pages remain; sorting and notebook navigation clear the list and start again from
 * offset 0.
 */
package net.calretor.everdrop.core.activities.fragments;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.entities.NotebooksEntity;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.models.EvernoteModel;
import net.calretor.everdrop.core.util.Const;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;

public class NoteListListFragment extends DownloadListFragmentBase implements AdapterView.OnItemClickListener,View.OnClickListener,AbsListView.OnScrollListener,ActionBar.OnNavigationListener{
	EvernoteModel mEvernoteModel;
	Button mbtnContinue;
	/**
	 * Number of notes already requested; it is sent as the start of the next page, and clearList
	 * resets it to 0.
	 */
	int mNoteOffset=0;
	// The sort order chosen in the sort dialog, used for every later page and reload.
	int mSortOrder=Const.SORT_ORDER_NOTE_DEFAULT;
	String mCurrentNotebookGuid="";
	/**
	 * Keeps the scroll listener from being attached before the first page arrives, so onScroll
	 * cannot request a page while the list is still empty.
	 */
	boolean mFirstBind=true;
	/**
	 * Set while a request is in flight, and left set once the last page has come back; only
	 * clearList resets it.
	 */
	boolean misLoading=false;
	/**
	 * Inflated on demand by getFooter.
	 */
	View mFooter=null;

	public NoteListListFragment(){
		super(R.layout.activity_note_list);
		mShowMenuSelectAll=true;
	}

	@Override
	protected void bindListener() {
		mListview.setOnItemClickListener( this);
		super.bindListener();
	}
	
	@Override
	protected void initView() {
		super.initView();
		mActivity.setTitle(getString(R.string.title_fragment_note));
		// Nothing is loaded while offline; the offline panel shows instead.
		if(validConnectNetwork()){
			loadList();
		}
	}

	@Override
	public void clearList() {
		// Resetting the offset and the flag lets the next loadList start again with a fresh first
		// page.
		super.clearList();
		mNoteOffset=0;
		misLoading=false;
	}

	private void loadList() {
		loadList(mSortOrder);
	}
	private void loadList(final int sortOrder) {
		// Returns at once while a page is loading or after paging has ended.
		if(!misLoading){

			// Only later pages show the footer spinner; the first page relies on the wait dialog
			// alone.
			if(mNoteOffset!=0)showFooterLoading();
			misLoading=true;
			String searchNotebookGuid=mSearchNoteFragment.getSearchNotebook();
			EntityCollection searchTagCollection= mSearchNoteFragment.getSearchTags();
			String notetitle=mSearchNoteFragment.getNoteName();
			final AsyncUtil async=new AsyncUtil(mActivity);
			async.startWaitDialog();
			App.getInstance().findNotes(searchNotebookGuid,searchTagCollection,notetitle,sortOrder,mNoteOffset,new  Callback.OnCallbackEntityList() {
				@Override
				public void errord(final Exception ex) {
					hideFooterLoading();
					misLoading=true;
					// The wait dialog is closed on failure, just as on success.
					async.close();
				}
				@Override
				public void complete(final EntityCollection result, final Bundle bundle) {
					misLoading=false;
					hideFooterLoading();
					// A null adapter, on the first page or after clearList, gets a new
					// ListAdapter, which also picks between the list and the empty panel; later
					// pages are appended instead.
					if(mAdapter==null){
						mAdapter=new ListAdapter(result,R.layout.row_note,R.string.empty_list_note,R.string.empty_list_note_content);
					}
					else {
						mAdapter.addData(result);
					}
					// An empty page ends paging.
					if(result.count()==0)misLoading=true;
					if(bundle!=null){
						// A missing count is taken as a full page. Less than a full page is the
						// last page. The offset grows by the count: 500 then 500 gives offset 1000.
						// Without a bundle the offset does not move.
						int totalCnt=bundle.getInt(Const.INTENT_TOTAL_CNT,EvernoteModel.FIND_NOTE_PAGER_LIMIT);
						if(totalCnt<EvernoteModel.FIND_NOTE_PAGER_LIMIT){
							misLoading=true;
							hideFooterLoading();
						}
						mNoteOffset+=totalCnt;
					}
					mAdapter.notifyDataSetChanged();
					//firstbindならスクロールイベント付与
					if(mFirstBind){
						mListview.setOnScrollListener(NoteListListFragment.this);
						mFirstBind=false;
					}
					async.close();
				}
			});
		}

	}

	private void hideFooterLoading() {
		// Goes through getFooter, so the first call adds the footer to the list even when it is
		// only being hidden.
		getFooter().setVisibility(View.GONE);
	}

	private void showFooterLoading() {
		getFooter().setVisibility(View.VISIBLE);
	}


	private View getFooter() {
		if(mFooter==null){
			// Added to the list once, as a non-selectable footer; its continue button requests the
			// next page.
			mFooter=mActivity.getLayoutInflater().inflate(R.layout.row_footer, null);
			mbtnContinue=(Button) mFooter.findViewById(R.id.btnContinue);
			mbtnContinue.setOnClickListener(this);
			mListview.addFooterView(mFooter, null, false);
		}
		return mFooter;
	}

	@Override
	protected void initModel() {
		mEvernoteModel=App.getInstance().getEvernoteModel();
	}

	@Override
	protected void initAdapterView(ViewHolder holder, View convertView) {
		// Fills only the holder fields the note row uses; tvContent, ivImage and the file-size
		// fields stay null.
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		holder.tvTitle=tvTitle;
		TextView tvNotebookName = (TextView) convertView.findViewById(R.id.tvNotebookName);
		holder.tvNotebookName=tvNotebookName;
		TextView tvTagName = (TextView) convertView.findViewById(R.id.tvTagName);
		holder.tvTagName=tvTagName;
		CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
		holder.cbCheck=cbCheck;
		holder.llNotebookName = (LinearLayout) convertView.findViewById(R.id.llNotebookName);
		holder.llTagName = (LinearLayout) convertView.findViewById(R.id.llTag);
		holder.llFileInfo = (LinearLayout) convertView.findViewById(R.id.llInfo);
		holder.tvUpdated = (TextView) convertView.findViewById(R.id.tvUpdated);
	}

	@Override
	protected void getAdapterView(final Entity data, ViewHolder holder,
			View convertView) {
		super.getAdapterView(data, holder, convertView);
		// Every bind recomputes the checked state from the download model, so a recycled row never
		// keeps another note's state.
		holder.cbCheck.setVisibility(View.VISIBLE);
		NotesEntity note =(NotesEntity)data;
		String str=note.getTitle();
		boolean isCheck = false;
		if(App.getInstance().getDownloadModel().containCondition(note)) {
			isCheck = true;
		}
		holder.tvTitle.setText(str);
		note.setChecked(isCheck);

		String notebookName = App.getInstance().getEvernoteModel().getNotebookName(note.getNotebook_guid());
		// Hidden first and shown only for a non-empty name, because a recycled row may have shown
		// a name before.
		holder.llNotebookName.setVisibility(View.GONE);
		if(!StringUtil.isEmpty(notebookName)) {
			holder.llNotebookName.setVisibility(View.VISIBLE);
			holder.tvNotebookName.setText(notebookName);
		}
		String tagName = App.getInstance().getEvernoteModel().getTagName(note.getTags());
		holder.llTagName.setVisibility(View.GONE);
		if(!StringUtil.isEmpty(tagName)) {
			holder.llTagName.setVisibility(View.VISIBLE);
			holder.tvTagName.setText(tagName);
		}

		applyCondition(holder, note.isCheckd());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// ダウンロード中の場合は選択できない
		if(!App.getInstance().isDownloading()){
			// Toggles the note's membership in the download set and repaints the tapped row at
			// once; a null view skips only the repaint.
			NotesEntity note = (NotesEntity)parent.getItemAtPosition(position);
			App.getInstance().getDownloadModel().toggleConditionNote(note);

			if(view != null){
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				applyCondition(viewHolder, note.isCheckd());
			}
		}
	}

	@Override
	protected void selectAllRow(boolean check){
		// Simulates a click on every row, so onItemClick toggles each note in the download model;
		// while a download is running, onItemClick ignores these clicks.
		this.mIsSelectedAll = check;
		int max = mAdapter.getCount();
		for ( int i = 0; i < max; i++ ) {
			NotesEntity note = (NotesEntity)mAdapter.getItem(i);
			if(note != null) {
				note.setChecked(!check);
				mListview.performItemClick(mListview.getChildAt(i), i, 0);
			}
		}
		// Rows passed a null view updated neither their check box nor the summary.
		updateDownloadStateRefresh();
	}


	@Override
	public void onClick(View v) {
		// The footer button loads the next page; the base class still handles the refresh button.
		if(v==mbtnContinue){
			loadList();
		}
		super.onClick(v);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, which may be the footer, is visible: for example, first visible
		// 40 plus 11 visible equals a total of 51.
		if(totalItemCount==(firstVisibleItem+visibleItemCount)){
			if(!misLoading){
				LogWriter.debug("scrool:");
				loadList();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		ActionBar actionBar = mActivity.getActionBar();
		// Stores the chosen notebook index in App, then reloads from offset 0 with the caches
		// cleared.
		App.SelectNoteBookIndex= actionBar.getSelectedNavigationIndex();
		LogWriter.debug("navigation:");
		clearListWithCache();
		loadList();
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void clearListWithCache() {
		super.clearListWithCache();
		// Also empties App's note and notebook caches.
		App.getInstance().clearCacheNote();
		App.getInstance().clearCacheNoteBooks();
	}



	@Override
	public void actionSort(){
		super.actionSort();
		DialogUtil.showSelectDialog(mActivity, R.array.sort_order_result, R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Restarts at offset 0 with the chosen index as sort order, kept for later pages.
				clearList();
				App.getInstance().clearCacheNote();
				mSortOrder=which;
				loadList(which);
			}
		});
	}

	/**
	 * Adapter for a notebook picker; the closed view and the drop-down use the same row, which
	 * shows the notebook title.
	 */
	public class NotebookSpinnerAdapter extends BaseAdapter {

		private EntityCollection mList;

		public NotebookSpinnerAdapter(EntityCollection list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList==null?0:mList.count();
		}

		@Override
		public NotebooksEntity getItem(int position) {
			// A position past the end returns null.
			return mList.count()<=position?null:(NotebooksEntity)mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getItemView(position, convertView, parent);
		}

		private View getItemView(int position, View convertView, ViewGroup parent) {

			Holder holder;
			View view = convertView;

			if (view == null) {
				view = LayoutInflater.from(mAppContext).inflate(R.layout.list_notebook, null);

				holder = new Holder();
				holder.textView = (TextView) view.findViewById(R.id.tvTitle);
				view.setTag(holder);

			} else {
				holder = (Holder) view.getTag();
			}
			NotebooksEntity entry = getItem(position);
			// text
			holder.textView.setText(entry.getTitle());

			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return getItemView(position, convertView, parent);
		}

		private class Holder {
			ImageView icon;
			TextView textView;
		}
	}


}
