/*
 * Adapts an EntityCollection for an Android list view: the count and items come from the
 * collection in insertion order, item ids are just positions, and row views are left to subclasses
 * with the stored layout id.
 */
package net.calretor.framework.app.data.entity;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class EntityAdapter extends BaseAdapter {
	
	
	
	EntityCollection mItems = null;
	
	
	int mRowRid = -1;
	
	

    protected Context mContext = null;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public EntityAdapter(Context context, int rid, EntityCollection items ) {
		mItems = items;
		mContext = context;
		mRowRid = rid;
		
	}
	
	
	public int getLayoutRid(){
		return mRowRid;
	}
	
	
	
	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.count();
	}
	
	@Override
	public Entity getItem(int position){
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
}
