/*
 * A search panel that collects filters (a notebook, a set of tags and a note title) and makes a
 * list fragment in the same FragmentManager reload with them. Notebook and tag choices come from
 * dialogs filled through the App's find callbacks. Confirming either choice, or pressing Search,
 * triggers refresh, whose reload reads the values back through getSearchNotebook, getSearchTags
 * and getNoteName. Clear empties the filters before reloading, and Close or any refresh hides the
 * panel. When the parent is the tag list, the notebook and tag pickers are hidden and only the
 * name field remains.
 */
package net.calretor.everdrop.core.activities.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.entities.NotebooksEntity;
import net.calretor.everdrop.core.entities.TagsEntity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.ViewUtil;

public class SearchNoteFragment extends FragmentBase implements View.OnClickListener {
	/**
	 * Panel root; ResultListFragment toggles its visibility from toggleSearch.
	 */
	LinearLayout mllSearch = null;
	TextView mtvSearchNotebook = null;
	TextView mtvSearchTag = null;
	EditText metSearchNoteName = null;
	BootstrapButton mbtnSearch = null;
	BootstrapButton mbtnClearSearch = null;
	BootstrapButton mbtnClose = null;
	TextWatcher monTextWatcher;
	/**
	 * One flag per tag, in the order of the last tag dialog; null until that dialog first opens
	 * and again after Clear.
	 */
	boolean[] mSearchTagIndex;
	/**
	 * Tags confirmed at the last OK; null means no tag filter has been chosen.
	 */
	EntityCollection mSearchTagsEntityCollection;
	NotebooksEntity mSearchNotebooks;
	/**
	 * Class name of the hosting list; empty when the no-argument constructor is used, as it is in
	 * buildFragment.
	 */
	String mParentName = "";
	/**
	 * Position of the confirmed notebook, used as the preselected row; 0 by default, so the first
	 * notebook is preselected before any choice is made.
	 */
	int mSearchNotebookIndex = 0;
	/**
	 * Row tapped in the open notebook dialog; it is copied to mSearchNotebookIndex only on OK.
	 */
	int mTempSelectSearchNotebookIndex = 0;

	public SearchNoteFragment(String parentName) {
		this();
		mParentName = parentName;
	}

	public SearchNoteFragment() {
		super(R.layout.activity_search_note);
	}

	@Override
	protected void bindView() {
		mbtnClearSearch = (BootstrapButton) mRootView
				.findViewById(R.id.btnClearSearch);
		mbtnSearch = (BootstrapButton) mRootView.findViewById(R.id.btnSearch);
		mbtnClose = (BootstrapButton) mRootView.findViewById(R.id.btnClose);
		mllSearch = (LinearLayout) mRootView.findViewById(R.id.llSearch);
		mtvSearchNotebook = (TextView) mRootView
				.findViewById(R.id.tvSearchNotebook);
		mtvSearchTag = (TextView) mRootView.findViewById(R.id.tvSearchTag);
		metSearchNoteName = (EditText) mRootView
				.findViewById(R.id.etSearchNoteName);
	}

	@Override
	protected void bindListener() {
		mbtnClearSearch.setOnClickListener(this);
		mbtnSearch.setOnClickListener(this);
		mtvSearchNotebook.setOnClickListener(this);
		mtvSearchTag.setOnClickListener(this);
		mbtnClose.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// Only a TagListListFragment parent changes the panel.
		if (mParentName
				.equals(net.calretor.everdrop.core.activities.fragments.TagListListFragment.class
						.getName())) {
			mtvSearchNotebook.setVisibility(View.GONE);
			mtvSearchTag.setVisibility(View.GONE);
			metSearchNoteName.setHint(R.string.search_hint_tag_name);
		}

	}
	@Override
	protected void initModel() {}

	@Override
	public void onClick(View v) {
		if (v == mtvSearchNotebook) {
			showSearchNotebooks();
		} else if (v == mtvSearchTag) {
			showSearchTags();
		} else if (v == mbtnClearSearch) {
			// Filters are emptied before the reload, so the list shows unfiltered notes.
			clear();
			refresh();
		} else if (v == mbtnSearch) {
			refresh();
		} else if (v == mbtnClose) {
			close();
		}
	}

	private void close() {
		ViewUtil.hide(mRootView);
	}

	/**
	 * Reloads the first list fragment in the manager with the current filters. Search panels are
	 * FragmentBase too, so they are passed over.
	 */
	private void refresh() {
		FragmentManager manager = getFragmentManager();
		for (Fragment fragment : manager.getFragments()) {
			if (fragment instanceof ListFragmentBase) {
				App.getInstance().clearCacheAll();
				((ListFragmentBase) fragment).clearListWithCache();
				((FragmentBase) fragment).initView();
				break;
			}
		}
		// The panel hides whether or not a list fragment was found.
		ViewUtil.hide(mRootView);
	}

	private void clear() {
		mSearchNotebookIndex = 0;
		mSearchNotebooks = null;
		mSearchTagIndex = null;
		mSearchTagsEntityCollection = null;
		mtvSearchNotebook.setText("");
		mtvSearchTag.setText("");
		metSearchNoteName.setText("");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	private void showSearchTags() {

		App.getInstance().findTags(new Callback.OnCallbackEntityList() {
			@Override
			public void errord(Exception ex) {
				ex.printStackTrace();
			}

			@Override
			public void complete(final EntityCollection result, Bundle bundle) {
				// A null or empty tag list opens no dialog.
				if (result != null && result.count() != 0) {
					// The array is reused while the tags stay the same, so earlier ticks show as
					// checked when the dialog reopens; a changed tag list gets a new one.
					if (mSearchTagIndex == null || mSearchTagIndex.length != result.count()) {
						mSearchTagIndex = new boolean[result.count()];
					}
					// The checkbox handler writes into this same array, so ticks made before a
					// cancel also stay in mSearchTagIndex, while mSearchTagsEntityCollection
					// changes only on OK.
					final boolean[] selectTags = mSearchTagIndex;
					final String[] items = result.parseArray("title");
					DialogUtil.showCheckListDialog(mActivity,
							R.string.search_hint_tags, items, R.string.ok,
							mSearchTagIndex,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									selectTags[which] = isChecked;
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mSearchTagIndex = selectTags;
									mSearchTagsEntityCollection = parseSelectTagsEntityCollection(
											selectTags, result);
									String selectTagNames = mSearchTagsEntityCollection
											.getNames("title", 100);
									mtvSearchTag.setText(selectTagNames);
									refresh();
								}

								// Walks the flags with a running index; for example, flags [false,
								// true, true] pick tags 1 and 2. It reads result rather than
								// alltags, which is the same collection at the call.
								private EntityCollection parseSelectTagsEntityCollection(
										boolean[] selectTagIndex,
										EntityCollection alltags) {

									EntityCollection selectTags = new EntityCollection();
									int i = 0;
									for (boolean selected : selectTagIndex) {
										if (selected) {
											TagsEntity entity = (TagsEntity) result
													.get(i);
											selectTags.add(entity);
										}
										i++;
									}

									return selectTags;
								}
							});
				}
			}
		});

	}

	private void showSearchNotebooks() {

		App.getInstance().findNotebooks(new Callback.OnCallbackEntityList() {
			@Override
			public void errord(Exception ex) {
				ex.printStackTrace();
			}

			@Override
			public void complete(final EntityCollection result, Bundle bundle) {
				final String[] items = result.parseArray("title");
				// OK without a tap keeps the preselected notebook.
				mTempSelectSearchNotebookIndex = mSearchNotebookIndex;
				DialogUtil.showRadioListDialog(mActivity,
						R.string.search_hint_notebook, items, R.string.ok,
						mSearchNotebookIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mTempSelectSearchNotebookIndex = which;
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mSearchNotebookIndex = mTempSelectSearchNotebookIndex;
								// items and result come from the same collection in the same
								// order, so one index selects both the title and the entity.
								String name = items[mSearchNotebookIndex];
								mtvSearchNotebook.setText(name);
								mSearchNotebooks = (NotebooksEntity) result
										.get(mSearchNotebookIndex);
								refresh();
							}
						});

			}
		});

	}
	public String getSearchNotebook() {

		// An empty string, not null, means there is no notebook filter.
		return mSearchNotebooks == null ? "" : mSearchNotebooks.getGuid();
	}

	public EntityCollection getSearchTags() {
		return mSearchTagsEntityCollection;
	}

	public String getNoteName() {
		// Returns an empty string when the field is not bound yet or has no text.
		return metSearchNoteName == null ? ""
				: (metSearchNoteName.getText() == null ? ""
						: metSearchNoteName.getText().toString());
	}

	/**
	 * Reuses a panel already registered under the class-name tag by attaching it, or else puts a
	 * new one in replaceId. The transaction is committed, and commit runs later, so the panel's
	 * views may not exist yet when the caller receives it.
	 */
	public static SearchNoteFragment buildFragment(FragmentManager fragmentManager,int replaceId) {
		SearchNoteFragment searchFragment;
		Fragment fragment = fragmentManager
				.findFragmentByTag(SearchNoteFragment.class.getName());
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if (fragment == null) {
			searchFragment = new SearchNoteFragment();
			fragmentTransaction.replace(replaceId, searchFragment);

		} else {
			searchFragment = (SearchNoteFragment) fragment;
			fragmentTransaction.attach(searchFragment);
		}
		fragmentTransaction.commit();
		return searchFragment;
	}

	public class SearchConditions {}
}
