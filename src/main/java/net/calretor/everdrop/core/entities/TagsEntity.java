/*
 * Maps a row of the tags table: a string guid registered with the extra true flag, and a title.
 * TagListListFragment shows the title and passes these entities to the download model's condition
 * methods.
 */
package net.calretor.everdrop.core.entities;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityColumn;

public class TagsEntity extends Entity {

	public final static String TABLE_NAME = "tags";

	public static final String COL_GUID = "guid";
	public static final String COL_TITLE = "title";

	public TagsEntity() {
		super(TABLE_NAME);
		super.add(COL_GUID, EntityColumn.TYPE_STRING, true);
		super.add(COL_TITLE, EntityColumn.TYPE_STRING);
	}

	@Override
	public Entity getInstance() {
		// Gives the framework a fresh, empty tag, not a copy of this one.
		return new TagsEntity();
	}

	public String getGuid() {
		return getValue(COL_GUID);
	}
	public void setGuid(final String value) {
		setValue(COL_GUID, value);
	}
	public String getTitle() {
		return getValue(COL_TITLE);
	}
	public void setTitle(final String value) {
		setValue(COL_TITLE, value);
	}
}
