/*
 * Shows the notes returned by the download model as a sortable, filterable list, reading its
 * filters from a SearchNoteFragment placed in frag_search_result. initView starts a background
 * load: it reloads data, asks selectNoteAll for notes using the saved sort order and the search
 * panel's notebook, tags and title, and then builds a ListAdapter from the result. The background
 * task reads mSearchNoteFragment, which bindView assigns. In multi-select mode the action bar
 * offers Download, which re-fetches every checked note, and Share, which stays visible only while
 * fewer than two rows are checked.
 */
package net.calretor.everdrop.core.activities.fragments;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.models.DownloadModel;
import net.calretor.everdrop.core.models.IndexBuilderModel;
import net.calretor.everdrop.core.util.Const;
import net.calretor.everdrop.core.util.PreferenceHelper;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;
import net.calretor.framework.util.AsyncListener;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.util.NumberUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.ViewUtil;

public class ResultListFragment extends ActionListFragmentBase implements AdapterView.OnItemClickListener {
	/**
	 * Search panel created or reattached in bindView; the loader reads the notebook, tag and title
	 * filters from it.
	 */
	SearchNoteFragment mSearchNoteFragment;
	/**
	 * Kept so the checked-state handler can hide Share once more than one row is checked.
	 */
	MenuItem mMenuShare;
	MenuItem mMenuDownload;
	public ResultListFragment() {
		super(R.layout.activity_result_list);
	}

	@Override
	protected void initModel() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows come from the adapter built in initResultlList, so each item is a NotesEntity that
		// the download model opens.
		NotesEntity notesEntity = (NotesEntity) parent
				.getItemAtPosition(position);

		App.getInstance().getDownloadModel().showBrowser(notesEntity);
	}

	private void showBrowser(String path_html) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		String data = "file:///" + path_html;
		String extention = MimeTypeMap.getFileExtensionFromUrl(path_html);
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				extention);

		intent.setDataAndType(Uri.parse(data), mimetype);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(intent);
	}

	@Override
	protected void onMultiChoiceCreateActionMode(ActionMode mode, Menu menu) {
		// The Download and Share ids are the values onMultiChoiceActionItemClicked tests.
		mMenuDownload = menu.add(Menu.NONE, Const.MENU_ID_DOWNLOAD, 0, "Download")
				.setIcon(R.drawable.ic_menu_download);
		mMenuDownload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		mMenuShare = menu.add(Menu.NONE, Const.MENU_ID_SHARE, 0, "Share")
				.setIcon(R.drawable.ic_menu_share);
		mMenuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onMultiChoiceCreateActionMode(mode, menu);
	}

	@Override
	public void onMultiChoiceActionItemClicked(ActionMode mode, MenuItem item) {
		int checkedCount = mListview.getCheckedItemCount();

		// A position can stay in this array with a false value after it is unchecked, so the
		// actions below test each value.
		SparseBooleanArray list = mListview.getCheckedItemPositions();
		if (item.getItemId() == Const.MENU_ID_SHARE) {
			actionShare(mode, checkedCount, list);
		} else if (item.getItemId() == Const.MENU_ID_DOWNLOAD) {
			actionDownload(mode, checkedCount, list);
		}
		super.onMultiChoiceActionItemClicked(mode, item);

	}

	/**
	 * Gathers every truly checked note into one collection and passes it to redownload. The action
	 * mode closes only on the success callback, so it stays open after an error. Nothing is
	 * requested when no entry is true.
	 */
	private void actionDownload(final ActionMode mode, int checkedCount,
			SparseBooleanArray list) {
		int max = list.size();
		final EntityCollection notes = new EntityCollection();
		for (int i = 0; i < max; i++) {
			int key = list.keyAt(i);
			// Skips positions that were checked and later unchecked.
			if (list.get(key)) {
				NotesEntity entity = (NotesEntity) mListview
						.getItemAtPosition(key);
				notes.add(entity);
			}
		}
		if (notes.count() != 0) {
			App.getInstance()
					.getDownloadModel()
					.redownload(mActivity, notes,
							new Callback.OnCallback() {
								@Override
								public void result(Bundle bundle) {
									mode.finish();
								}

								@Override
								public void errord(Exception ex) {
									ex.printStackTrace();
								}
							});
		}
	}

	/**
	 * Shares only the first checked note in position order, through its HTML path. Share is hidden
	 * at two or more checks, so normally at most one note is checked. The action mode is left
	 * open.
	 */
	private void actionShare(ActionMode mode, int checkedCount,
			SparseBooleanArray list) {

		int max = list.size();
		for (int i = 0; i < max; i++) {
			int key = list.keyAt(i);
			if (list.get(key)) {
				NotesEntity entity = (NotesEntity) mListview
						.getItemAtPosition(key);
				App.getInstance().getDownloadModel()
						.showShareBrowser(entity.getPath_html());
				break;
			}
		}
	}

	@Override
	protected void onMultiChoiceItemCheckedStateChanged(ActionMode mode,
			int position, long id, boolean checked) {

		super.onMultiChoiceItemCheckedStateChanged(mode, position, id, checked);
		// Share works on one note, so it is shown for zero or one checked rows; checking a second
		// row hides it, and unchecking back to one shows it again.
		if (mListview.getCheckedItemCount() >= 2) {
			mMenuShare.setVisible(false);
		} else {
			mMenuShare.setVisible(true);
		}

	}

	@Override
	protected void initAdapterView(ViewHolder holder, View convertView) {
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		holder.tvTitle = tvTitle;

		TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
		holder.tvContent = tvContent;
		
		TextView tvFileSize = (TextView) convertView
				.findViewById(R.id.tvFileSize);
		holder.tvFileSize = tvFileSize;
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
		holder.ivImage = ivImage;
		holder.llNotebookName = (LinearLayout) convertView
				.findViewById(R.id.llNotebookName);

		holder.llTagName = (LinearLayout) convertView.findViewById(R.id.llTag);
		holder.llFileInfo = (LinearLayout) convertView
				.findViewById(R.id.llInfo);

		TextView tvNotebookName = (TextView) convertView
				.findViewById(R.id.tvNotebookName);
		holder.tvNotebookName = tvNotebookName;

		TextView tvTagName = (TextView) convertView.findViewById(R.id.tvTagName);
		holder.tvTagName = tvTagName;
		
		TextView tvDownloaded = (TextView) convertView
				.findViewById(R.id.tvDownloaded);
		holder.tvDownloaded = tvDownloaded;

		TextView tvUpdated = (TextView) convertView
				.findViewById(R.id.tvUpdated);
		holder.tvUpdated = tvUpdated;

	}

	@Override
	protected void getAdapterView(Entity entity, ViewHolder holder,
			View convertView) {
		NotesEntity notesEntity = (NotesEntity) entity;

		holder.tvTitle.setText(notesEntity.getTitle());

		holder.tvContent.setText(notesEntity.getContent());
		holder.llFileInfo.setVisibility(View.VISIBLE);
		holder.tvFileSize.setText(NumberUtil.convertToFileSize(notesEntity
				.getFile_size()));

		
		// Month/day with 24-hour time, for example 03/07 14:05.
		holder.tvDownloaded.setText(DateUtil.ConvertToDateString(notesEntity
				.getDownloaded(), "MM/dd HH:mm"));
		holder.tvUpdated.setText(DateUtil.ConvertToDateString(notesEntity
				.getUpdated(), "MM/dd HH:mm"));

		if(holder.ivImage !=null)
		{
			if (!StringUtil.isEmpty(notesEntity.getPath_thumbnail())) {
				holder.ivImage.setVisibility(View.VISIBLE);
				// The placeholder is set first so that a recycled row does not keep the previous
				// note's picture while this thumbnail loads.
				holder.ivImage.setImageResource(R.drawable.pre_title_swipe);
				ImageLoader loader = ImageLoader.getInstance();
				loader.displayImage("file:///"
						+ notesEntity.getPath_thumbnail(), holder.ivImage,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holder.ivImage
										.setImageBitmap(loadedImage);
								holder.ivImage
										.setVisibility(View.VISIBLE);
							}
						});
			} else {
				holder.ivImage.setVisibility(View.GONE);
			}
		}

		String notebookName = App.getInstance().getEvernoteModel()
				.getNotebookName(notesEntity.getNotebook_guid());
		// Hidden first because rows are recycled; it is shown again only when the lookup returns a
		// non-empty name.
		holder.llNotebookName.setVisibility(View.GONE);
		if (!StringUtil.isEmpty(notebookName)) {
			holder.llNotebookName.setVisibility(View.VISIBLE);
			holder.tvNotebookName.setText(notebookName);
		}

		String tagName = App.getInstance().getEvernoteModel()
				.getTagName(notesEntity.getTags());
		holder.llTagName.setVisibility(View.GONE);
		if (!StringUtil.isEmpty(tagName)) {
			holder.llTagName.setVisibility(View.VISIBLE);
			holder.tvTagName.setText(tagName);
		}

	}

	@Override
	protected void bindListener() {
		mListview.setOnItemClickListener(this);
		super.bindListener();
	}

	@Override
	protected void bindView() {
		super.bindView();
		// Returns the panel whose filters initResultlList reads later.
		mSearchNoteFragment = SearchNoteFragment.buildFragment(
				getFragmentManager(), R.id.frag_search_result);
	}

	@Override
	protected void initView() {
		mActivity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActivity.setTitle(getString(R.string.title_fragment_result));
		initResultlList();
		super.initView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Const.MENU_ID_INDEX: {
			IndexBuilderModel.getReleasePath();
			break;
		}

		default:
			// Other items go to the base class; the index item is reported as handled.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void initResultlList() {
		// -1 is used when no sort has been saved and is passed on to selectNoteAll unchanged.
		int sort = PreferenceHelper.getInt(mAppContext,
				PreferenceHelper.KEY_RESULT_SORT_TYPE, -1);
		initResultlList(sort);
	}

	private void initResultlList(final int order) {

		// doInBackground fills list, then onPostExecute builds the adapter from it; if list stays
		// null, the current adapter is kept.
		final  AsyncListener listener = new AsyncListener() {
			EntityCollection list;

			@Override
			public void onPostExecute(Boolean result) {
				if (list != null) {
					mAdapter = new ListAdapter(list, R.layout.row_note,
							R.string.empty_list_result,
							R.string.empty_list_result_content);
				}
			}

			@Override
			public boolean doInBackground() {
				// mIsRefreshed picks the source: when it is false, data is loaded from the
				// database, and otherwise loadEverData is used.
				if (!mIsRefreshed) {
					App.getInstance().loadEverDataFromDb();
				} else {
					App.getInstance().loadEverData();
				}
				String searchNotebookGuid = mSearchNoteFragment
						.getSearchNotebook();
				EntityCollection searchTagCollection = mSearchNoteFragment
						.getSearchTags();
				String notetitle = mSearchNoteFragment.getNoteName();
				DownloadModel model = App.getInstance().getDownloadModel();
				list = model.selectNoteAll(order, searchNotebookGuid,
						searchTagCollection, notetitle);
				return true;
			}
		};

		AsyncUtil async = new AsyncUtil(mActivity, listener);
		async.run();
	}

	/**
	 * Deletes each truly checked note in turn; a failure is printed and the loop moves on to the
	 * next note. The list is not reloaded here.
	 */
	@Override
	protected void actionDeleteItems(ActionMode mode, int checkedCount,
			SparseBooleanArray list) {
		DownloadModel model = App.getInstance().getDownloadModel();
		int max = list.size();
		for (int i = 0; i < max; i++) {
			int key = list.keyAt(i);
			if (list.get(key)) {
				NotesEntity entity = (NotesEntity) mListview
						.getItemAtPosition(key);
				try {
					model.deleteResult(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void toggleSearch() {
		super.toggleSearch();
		// Also shows or hides the search panel's layout.
		ViewUtil.visibleToggle(mSearchNoteFragment.mllSearch);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void actionSort() {
		// The tapped row index is saved as the sort type and the list reloads with it, so the next
		// initView starts from the same order.
		super.actionSort();
		DialogUtil.showSelectDialog(mActivity, R.array.sort_order_nort,
				R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceHelper.saveInteger(mAppContext,
								PreferenceHelper.KEY_RESULT_SORT_TYPE, which);
						initResultlList(which);
					}
				});

	}
}
