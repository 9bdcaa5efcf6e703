/*
 * Provides the shared list screen for fragments. It binds a ListView with an empty-state panel, an
 * offline panel, a refresh button and an optional ad footer, and it supplies an inner adapter that
 * subclasses fill through two abstract hooks. bindListView must run before a ListAdapter is built,
 * because the adapter constructor attaches itself to mListview and toggles mllEmptyContainer. In
 * multiple-modal choice mode, the ListView reports check changes to the callback listener, which
 * marks the entity, calls the subclass hook and redraws the rows. The flags misActionModeMultiple
 * and misChoceModeAllways then decide how getView paints each row, and a Filter over a snapshot of
 * the data narrows the rows by title.
 */
package net.calretor.everdrop.core.activities.fragments;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.gms.ads.AdView;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.util.PreferenceHelper;
import net.calretor.everdrop.core.util.network.NetworkUtil;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;

public abstract class ListFragmentBase extends FragmentBase implements View.OnClickListener {
	protected ListView mListview;
	protected ListAdapter mAdapter;
	protected TextView mEmptyView;
	protected TextView mEmptyContentView;
	protected RelativeLayout mllEmptyContainer;
	protected RelativeLayout mllNotConnectContainer;
	protected BootstrapButton mbntRefresh;
	protected boolean mIsRefreshed=false;
	protected MulltiChoisceCallbackListener mMultiChoisceCallbackListener;
	
	/**
	 * Passed to the ListView in initChoiceMode; only CHOICE_MODE_MULTIPLE_MODAL also installs the
	 * callback listener.
	 */
	protected int mChoiseMode=ListView.CHOICE_MODE_NONE;
	/**
	 * When true, closing the action mode keeps misActionModeMultiple set, and rows keep whatever
	 * background they already have.
	 */
	private boolean misChoceModeAllways=false;

	/**
	 * True while an action mode is open, or permanently after setAllwaysChoiceMode; while it is
	 * false, getView clears each entity's checked flag as it draws the row.
	 */
	private boolean misActionModeMultiple=false;

	/**
	 * Last value passed to selectAllRow, so the select-all menu item alternates between selecting
	 * and clearing.
	 */
	protected boolean mIsSelectedAll=false;

    /** admob */
    AdView madView;
	/**
	 * constructor
	 * @param layoutRid
	 * @param choiceMode
	 */
	public ListFragmentBase(int layoutRid,int choiceMode ){
		super(layoutRid);
		mChoiseMode=choiceMode;
	}
	
	@Override
	protected void bindListView(){
        // The views are looked up in the activity, so the fragment layout must already be
        // attached; initChoiceMode needs mListview, so it has to come after these lookups.
        mListview=(ListView) mActivity.findViewById(R.id.list);
        mEmptyView=(TextView) mActivity.findViewById(R.id.tvEmpty);
        mEmptyContentView=(TextView) mActivity.findViewById(R.id.tvEmptyContent);
        mllEmptyContainer = (RelativeLayout) mActivity.findViewById(R.id.llEmptyContainer);
        mllNotConnectContainer = (RelativeLayout) mActivity.findViewById(R.id.llNotConnectContainer);
        mbntRefresh = (BootstrapButton) mActivity.findViewById(R.id.bntRefresh);
        initChoiceMode();

        initAdview();
	}

    private void initAdview()
    {
        // The ad footer is optional: a layout without llAdFooter gets no ad handling at all.
        View adView = mActivity.findViewById(R.id.llAdFooter);
        if (adView != null) {
            LinearLayout llAdView = (LinearLayout) adView;

            // hide the ad footer once the purchase has been made
            boolean isBilling =  PreferenceHelper.getBoolean(mActivity.getApplicationContext(), "KEY_PURCHASE", false);
            if (isBilling) {
                llAdView.setVisibility(View.GONE);
            } else {
                App app = ((App)mActivity.getApplicationContext());
                app.showAdNend(app, mActivity, llAdView);
            }

        }
    }

    @Override
    public void onPause() {
        if (madView != null) {
			madView.pause();
		}
        super.onPause();
    }

    @Override
    public void onResume() {
		if (madView != null) {
			madView.resume();
		}
        super.onResume();
    }

    @Override
    public void onDestroy() {
		if (madView != null) {
			madView.destroy();
		}
        super.onDestroy();
    }

	/**
	 * setting for change choice mode
	 */
	private void initChoiceMode() {
		mListview.setChoiceMode(mChoiseMode);
		if(mChoiseMode==ListView.CHOICE_MODE_MULTIPLE_MODAL){
			mMultiChoisceCallbackListener=new MulltiChoisceCallbackListener();
			mListview.setMultiChoiceModeListener(mMultiChoisceCallbackListener);
		}
	}

	/**
	 * clear select
	 */
	public void clearSelect() {
		// Unchecks every row, then calls the destroy callback directly to drop
		// misActionModeMultiple; this needs multiple-modal mode, because in any other mode the
		// listener field is null.
		selectAllRow(false);
		mMultiChoisceCallbackListener.onDestroyActionMode(null);
	}
	
	/**
	 * ready for multi choice mode
	 */
	public boolean isMultiChoiceMode(){
		// True once any row is checked: 1 checked row gives true, 0 gives false.
		int checkedCnt=mListview.getCheckedItemCount();
		return checkedCnt>=1;
	}

	public void setAllwaysChoiceMode(){
		// Sets both flags together, so rows count as being in multi mode at once and
		// onDestroyActionMode never turns that off.
		misChoceModeAllways=true;
		misActionModeMultiple=true;

	}

	/**
	 * Empty hook for subclasses; the listener calls it only after its own bookkeeping.
	 */
	protected void onMultiChoiceCreateActionMode(ActionMode mode, Menu menu) {
	}


	protected void onMultiChoiceItemCheckedStateChanged(ActionMode mode,
			int position, long id, boolean checked) {
	}

	public void onMultiChoiceActionItemClicked(ActionMode mode, MenuItem item) {
		
	}

	@Override
	protected void bindListener() {
		// mbntRefresh is found in bindListView, so that method must run before this one.
		mbntRefresh.setOnClickListener(this);
	}

	@Override
	protected void bindView() {
		// Finds only the list and the empty text; the containers and the refresh button are bound
		// in bindListView.
		mListview=(ListView) mActivity.findViewById(R.id.list);
		mEmptyView=(TextView) mActivity.findViewById(R.id.tvEmpty);
	}
	

	protected boolean validConnectNetwork() {
		// Hides the offline panel first, so a later successful check clears an earlier warning;
		// when the layout has no offline panel, this returns true without checking the network.
		boolean isConnect=true;
		if(mllNotConnectContainer!=null){
			mllNotConnectContainer.setVisibility(View.GONE);
			if(!NetworkUtil.isConnectNetwork(mAppContext)){
				mllNotConnectContainer.setVisibility(View.VISIBLE);
				isConnect=false;
			}
		}
		return isConnect;
	}
	@Override
	protected void initView() {
	}

	protected class MulltiChoisceCallbackListener implements AbsListView.MultiChoiceModeListener{

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Returns true for every item, so the action mode treats each click as handled once
			// the hook has run.
			onMultiChoiceActionItemClicked(mode, item);
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The flag is set before the hook, so any rows redrawn from there already use the
			// selection background.
			ListFragmentBase.this.misActionModeMultiple=true;
			onMultiChoiceCreateActionMode(mode, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// In always mode the flag stays on after the action mode closes.
			if(!misChoceModeAllways)ListFragmentBase.this.misActionModeMultiple=false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			// Copies the ListView check state into the entity, then invalidateViews redraws the
			// visible rows so setRowMultipleCheck repaints their backgrounds.
			mAdapter.getItem(position).setChecked(checked);
			onMultiChoiceItemCheckedStateChanged(mode,position,id,checked);
			mListview.invalidateViews();
		}
		
	}
	
	/**
	 * init  Adapter View
	 * @param holder
	 * @param convertView
	 */
	protected abstract void initAdapterView(ViewHolder holder,View convertView);

	/**
	 * get Row data from Entity
	 * @param data 
	 * @param holder 
	 * @param convertView 
	 */
	protected abstract void getAdapterView(Entity data, ViewHolder holder,
			View convertView);


	
	/**
	 * viewHolder with cache
	 *
	 */
	protected  static class ViewHolder {
		/**
		 * Slots that initAdapterView fills once per inflated row and getAdapterView reads on every
		 * bind; a subclass sets only the ones its row layout has.
		 */
		CheckBox cbCheck;
		ImageView ivImage;
		TextView tvTitle;
		TextView tvContent;
        TextView tvDownloaded;
        TextView tvUpdated;
        TextView tvFileSize;
        LinearLayout llNotebookName;
        LinearLayout llTagName;
        LinearLayout llFileInfo;
        TextView tvNotebookName;
        TextView tvTagName;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sort and select-all count as handled; select-all flips mIsSelectedAll, so a second tap
		// clears the selection.
		boolean isProc=true;
		if(item.getItemId()==R.id.action_sort) {
			actionSort();
		}
		else if(item.getItemId()==R.id.action_select_all) {
			selectAllRow(!mIsSelectedAll);
		}
		else{
			isProc=super.onOptionsItemSelected(item);
		}
		return isProc;
	}

	public void actionSort(){

	}
	
	public void clearList() {
		// The adapter is dropped after it is emptied, so the next load builds a fresh ListAdapter
		// instead of appending to the old one.
		if(mAdapter!=null){
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
			mAdapter=null;
		}
	}

	public void clearListWithCache() {
		// Subclasses extend this to drop cached data as well.
		clearList();
	}

	/**
	 * Adapter over an EntityCollection; constructing it attaches it to mListview immediately.
	 */
	public class ListAdapter extends BaseAdapter implements Filterable{
		private EntityCollection mList;
		private int mLayoutRid;

		public ListAdapter(EntityCollection list,int layoutRid,int emptyMsgRid,int emptyMsgContentRid) {
			this(list,layoutRid);
			setEmptyMsg(emptyMsgRid,emptyMsgContentRid);
		}
		
		public ListAdapter(EntityCollection list,int layoutRid, int emptyMsgRid) {
			this(list,layoutRid);
			setEmptyMsg(emptyMsgRid);
		}

		public ListAdapter(EntityCollection list,int layoutRid) {
			mList=list;
			mLayoutRid=layoutRid;
			mListview.setAdapter(this);
			this.initList();
		}

		/**
		 * The choice between list and empty panel is made only here, at construction: a null or
		 * 0-entry collection shows the empty container, and 1 or more entries show the list. Later
		 * addData or setData calls do not switch them.
		 */
		private void initList() {
			if(mList!=null&&mList.count()>=1){
				mListview.setVisibility(View.VISIBLE);
				mllEmptyContainer.setVisibility(View.GONE);
			}else{
				mListview.setVisibility(View.GONE);
				mllEmptyContainer.setVisibility(View.VISIBLE);
			}
		}

		protected void setEmptyMsg(int rid, int contentRid) {
			// Both texts rely on the views that bindListView has bound.
			mEmptyContentView.setText(contentRid);
			setEmptyMsg(rid);
		}

		protected void setEmptyMsg(int rid) {
			mEmptyView.setText(rid);
		}

		public void clear() {
			mList.clear();
		}
		public void addData(EntityCollection result) {
			// Appends the whole given collection to the current one.
			mList.add(result);
		}
		
		public void setData(EntityCollection result) {
			mList=result;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View vi=convertView;
			// A new row gets a ViewHolder that initAdapterView fills once and that is stored as
			// the tag; a recycled row reuses it, so getAdapterView must set every field it shows
			// on each call.
			if(convertView==null){
				LayoutInflater inflater = (LayoutInflater) mAppContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(this.mLayoutRid, null);
				holder=new ViewHolder();
				initAdapterView(holder,vi);
				vi.setTag(holder);
			}
			else{
				holder=(ViewHolder) vi.getTag();
			}
			Entity data=this.getItem(position);
			getAdapterView(data,holder,vi);
			// Runs after getAdapterView, so outside multi mode it clears any checked flag the
			// subclass has just set.
			setRowMultipleCheck(vi,data);
			return vi;
		}

		public void setRowMultipleCheck(View vi, Entity data) {
			// In action mode, checked rows get holo_blue_light and the others transparent; in
			// always mode the background is left alone; with no action mode, the entity is
			// unchecked and the row made transparent.
			if(misActionModeMultiple){
				if(!misChoceModeAllways){
					if(data.isCheckd())vi.setBackgroundResource(android.R.color.holo_blue_light);
					else vi.setBackgroundResource(android.R.color.transparent);					}
			}
			else {
				data.setChecked(false);
				vi.setBackgroundResource(android.R.color.transparent);
			}
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change whenever the data is replaced or filtered.
			return position;
		}

		@Override
		public Entity getItem(int position) {
			// A position past the end returns null instead of throwing.
			return mList.count()<=position?null:mList.get(position);
		}

		@Override
		public int getCount() {
			return mList==null?0:mList.count();
		}

		ListFilter _filter;
		public void resetFilter() {
			if(_filter!=null){
				// Restores a copy of the snapshot taken in getFilter, so later filtering still
				// starts from the untouched originals; it does nothing until a filter exists.
				EntityCollection datas=_filter.getOriginalDatas();
				this.clear();
				this.setData(datas.copy());
				this.notifyDataSetChanged();
			}

		}

		public class ListFilter extends Filter {
			private EntityCollection _originalDatas;
			public ListFilter(EntityCollection data) {
				_originalDatas=data;
			}
			public synchronized EntityCollection getOriginalDatas() {
				return _originalDatas;
            }
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Keeps entities whose title contains the constraint and skips entities without a
				// title: for the constraint "ab", the titles "cab" and "abc" match and "a" does
				// not.
				EntityCollection items = new EntityCollection();
				String colName="title";

				int size = _originalDatas.count();
				for (int i = 0; i < size; i++) {
					Entity data = _originalDatas.get(i);
					if ((data.getValue(colName)!=null&&data.getValue(colName).contains(constraint))
							||(data.getValue(colName)!=null&&data.getValue(colName).contains(constraint))) {
						items.add(data);
					}
				}
				FilterResults r = new FilterResults();
				r.count = items.count();
				r.values = items;
				return r;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// With no matches, the current rows stay as they are and observers are only told
				// that the data is invalid.
				if (results.count > 0) {
					EntityCollection items = (EntityCollection) results.values;
					ListAdapter.this.clear();
					ListAdapter.this.addData(items);
					ListAdapter.this.notifyDataSetChanged();
				} else {
					ListAdapter.this.notifyDataSetInvalidated();
				}
			}

		}
	
		public EntityCollection getData() {
			return mList;
		}
		
		@Override
		public Filter getFilter() {
			// The snapshot is taken once, from the data present at the first call; data added
			// later is not part of it.
			if(_filter==null)_filter = new ListFilter(getData().copy());
			return _filter;
		}
	}
	@Override
	public void onClick(View v) {
		if(v==mbntRefresh){
			ListFragmentBase.this.refreshLoad();
		}
	}

	@Override
	public void refreshLoad() {
		// Marks the coming load as a refresh before the base class reloads.
		mIsRefreshed=true;
		super.refreshLoad();
	}

	protected void selectAllRow(boolean check){
		mIsSelectedAll = check;
		// Calls ListView.setItemChecked for each adapter row, which in multiple-modal mode reaches
		// onItemCheckedStateChanged for every row; mAdapter must be set.
		int max = mAdapter.getCount();
		for ( int i = 0; i < max; i++ ) {
			mListview.setItemChecked(i,check);
		}
	}

}
