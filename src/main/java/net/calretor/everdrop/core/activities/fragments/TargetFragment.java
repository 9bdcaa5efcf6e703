/*
 * Lets the user review the download targets held by the download model, with notes and tags mixed
 * in one list, and tick or untick each one. initView builds the adapter synchronously from
 * getTargetAll. Each row shows a note or tag icon beside the title, and a click flips the entity's
 * own checked flag. OK hands the adapter's whole list back through setTargetAll and finishes with
 * RESULT_OK. Cancel finishes with RESULT_CANCELED without calling the model.
 */
package net.calretor.everdrop.core.activities.fragments;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.entities.TagsEntity;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;

public class TargetFragment extends ActionListFragmentBase implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Both buttons come from mRootView in bindView, and bindListener dereferences them, so
     * bindView must run first.
     */
    Button mbtnOk;
    Button mbtnCancel;
    /**
     * These two fields are reassigned for every bound row, so they only ever hold the icons of the
     * most recently bound row.
     */
    FontAwesomeText mfaTitleNote;
    FontAwesomeText mfaTitleTag;

    @Override
    protected void bindView() {
        super.bindView();
    	mbtnOk = (Button) mRootView.findViewById(R.id.btnOk);
    	mbtnCancel = (Button) mRootView.findViewById(R.id.btnCancel);
    }
    @Override
    protected void bindListener() {
        super.bindListener();
        mListview.setOnItemClickListener(this);

        mbtnOk.setOnClickListener(this);
        mbtnCancel.setOnClickListener(this);
    }

	/* ・コンストラクタ */
    public TargetFragment() {
        super(R.layout.activity_target_list);
        // The delete menu is hidden, and actionDeleteItems below is empty to match.
        mShowMenuDelete = false;
    }
	@Override
	public void onClick(View v) {
		// Buttons are compared by identity with the fields bound in bindView.
		if(v == mbtnOk) {
            // The entire adapter list goes back to the model, checked and unchecked entries alike.
            // Any use of the checked flags happens inside setTargetAll.
            App.getInstance().getDownloadModel().setTargetAll(mAdapter.getData());
			// The result is set before finish() so the calling activity receives it.
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		} else if(v == mbtnCancel) {
			mActivity.setResult(Activity.RESULT_CANCELED);
			mActivity.finish();
		}
	}

    @Override
    protected void initAdapterView(ViewHolder holder, View v) {
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        holder.tvTitle = tvTitle;    
        CheckBox cbCheck = (CheckBox) v.findViewById(R.id.cbCheck);
        holder.cbCheck = cbCheck;
        mfaTitleNote = (FontAwesomeText) v.findViewById(R.id.faNoteTitle);
        mfaTitleTag = (FontAwesomeText) v.findViewById(R.id.faTagTitle);
    }
	@Override
	protected void getAdapterView(final Entity entity, ViewHolder holder, View v) {
        // Note or Tag ? (the markers of this row, which may be a recycled one)
		mfaTitleNote = (FontAwesomeText) v.findViewById(R.id.faNoteTitle);
		mfaTitleTag = (FontAwesomeText) v.findViewById(R.id.faTagTitle);
		// Both icons are hidden first, so a recycled row never shows both. An entity that is
		// neither a note nor a tag shows no icon and keeps the recycled title text.
		mfaTitleNote.setVisibility(View.GONE);
		mfaTitleTag.setVisibility(View.GONE);
		if (entity instanceof NotesEntity) {
			mfaTitleNote.setVisibility(View.VISIBLE);
			NotesEntity note = (NotesEntity) entity;
			holder.tvTitle.setText(note.getTitle());
		} else if (entity instanceof TagsEntity) {
			mfaTitleTag.setVisibility(View.VISIBLE);
			TagsEntity tag = (TagsEntity) entity;
			holder.tvTitle.setText(tag.getTitle());
		}
        // The checkbox always mirrors the entity's own flag, which onItemClick flips.
        holder.cbCheck.setChecked(entity.isCheckd());
	}
    @Override
    protected void initView() {
    	setAllwaysChoiceMode();

    	// リストデータを設定
	    EntityCollection list = App.getInstance().getDownloadModel().getTargetAll();
        // The adapter is built directly from the model's list, with no network request or
        // empty-list messages.
        mAdapter = new ListAdapter(list, R.layout.row_target );
    }
    @Override
    protected void initModel() {
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the in-memory flag changes here, and the whole list is refreshed. Nothing reaches
        // the model until OK is pressed.
        Entity entity = (Entity) parent.getItemAtPosition(position);
        entity.setChecked(!entity.isCheckd());
        mAdapter.notifyDataSetChanged();
	}
    @Override
    protected void actionDeleteItems(ActionMode mode,int checkedCount, SparseBooleanArray list ) {
    }


}
