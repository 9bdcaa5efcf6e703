/*
 * Maps one row of the history table. It holds an integer id, a title, a long creation time, and
 * four string columns for note and tag GUID lists and name lists. The constructor registers every
 * column name with its type on the framework Entity. Each typed getter and setter then reads or
 * writes its column through getValue, getIntValue, getLongValue and setValue.
 */
package net.calretor.everdrop.core.entities;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityColumn;

public class HistoryEntity extends Entity {

	public final static String TABLE_NAME = "history";

	public static final String COL_ID = "id";
	public static final String COL_TITLE = "title";
	public static final String COL_CREATED = "created";
	public static final String COL_NOTE_GUID_LIST = "note_guid_list";
	public static final String COL_TAG_GUID_LIST = "tag_guid_list";
	public static final String COL_NOTE_NAME_LIST = "note_name_list";
	public static final String COL_TAG_NAME_LIST = "tag_name_list";

	public HistoryEntity() {
		super(TABLE_NAME);
		// id is the only column registered with the third argument set to true, in the same way
		// guid is in the other entities here.
		super.add(COL_ID, EntityColumn.TYPE_INTEGER, true);
		super.add(COL_TITLE, EntityColumn.TYPE_STRING);
		super.add(COL_CREATED, EntityColumn.TYPE_LONG);
		super.add(COL_NOTE_GUID_LIST, EntityColumn.TYPE_STRING);
		super.add(COL_TAG_GUID_LIST, EntityColumn.TYPE_STRING);
		super.add(COL_NOTE_NAME_LIST, EntityColumn.TYPE_STRING);
		super.add(COL_TAG_NAME_LIST, EntityColumn.TYPE_STRING);
	}

	@Override
	public Entity getInstance() {
		// Returns a new, empty instance with the same columns. It does not copy this object's
		// values.
		return new HistoryEntity();
	}

	public Integer getId() {
		return getIntValue(COL_ID);
	}
	public void setId(final Integer value) {
		// The Integer is unboxed, so passing null throws NullPointerException.
		setValue(COL_ID, value.intValue());
	}
	public String getTitle() {
		return getValue(COL_TITLE);
	}
	public void setTitle(final String value) {
		setValue(COL_TITLE, value);
	}
	public Long getCreated() {
		// created is registered as TYPE_LONG, which matches this getLongValue read.
		return getLongValue(COL_CREATED);
	}
	public void setCreated(final Long value) {
		setValue(COL_CREATED, value);
	}
	/**
	 * The list columns are single plain strings. How the entries are joined and split is left
	 * entirely to the callers.
	 */
	public String getNote_guid_list() {
		return getValue(COL_NOTE_GUID_LIST);
	}
	public void setNote_guid_list(final String value) {
		setValue(COL_NOTE_GUID_LIST, value);
	}
	public String getTag_guid_list() {
		return getValue(COL_TAG_GUID_LIST);
	}
	public void setTag_guid_list(final String value) {
		setValue(COL_TAG_GUID_LIST, value);
	}
	public String getNote_name_list() {
		return getValue(COL_NOTE_NAME_LIST);
	}
	public void setNote_name_list(final String value) {
		setValue(COL_NOTE_NAME_LIST, value);
	}
	public String getTag_name_list() {
		return getValue(COL_TAG_NAME_LIST);
	}
	public void setTag_name_list(final String value) {
		setValue(COL_TAG_NAME_LIST, value);
	}
}
