/*
 * Maps one row of the notes table. It holds a string guid, the owning notebook's guid, the title,
 * content and tags text, local paths to the HTML and thumbnail, a long file size and three long
 * timestamps, an integer download status, and a source URL. The constructor registers every column
 * with its type. Each getter and setter then goes through the framework's typed getValue,
 * getLongValue, getIntValue and setValue. getInstance supplies an empty row of the same shape when
 * the framework needs a new instance.
 */
package net.calretor.everdrop.core.entities;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityColumn;

public class NotesEntity extends Entity {

	public final static String TABLE_NAME = "notes";

	public static final String COL_GUID = "guid";
	public static final String COL_NOTEBOOK_GUID = "notebook_guid";
	public static final String COL_TITLE = "title";
	public static final String COL_CONTENT = "content";
	public static final String COL_TAGS = "tags";
	public static final String COL_PATH_HTML = "path_html";
	public static final String COL_PATH_THUMBNAIL = "path_thumbnail";
	public static final String COL_FILE_SIZE = "file_size";
	public static final String COL_DOWNLOADED = "downloaded";
	public static final String COL_CREATED = "created";
	public static final String COL_UPDATED = "updated";
	public static final String COL_DOWNLOAD_STATUS = "download_status";
	public static final String COL_SOURCE_URL = "source_url";

	/**
	 * Every column read through getLongValue is added with TYPE_LONG and download_status, read
	 * through getIntValue, with TYPE_INTEGER; keep these pairs in step when adding or changing a
	 * column.
	 */
	public NotesEntity() {
		super(TABLE_NAME);
		// guid is the only column registered with the third argument set to true.
		super.add(COL_GUID, EntityColumn.TYPE_STRING, true);
		super.add(COL_NOTEBOOK_GUID, EntityColumn.TYPE_STRING);
		super.add(COL_TITLE, EntityColumn.TYPE_STRING);
		super.add(COL_CONTENT, EntityColumn.TYPE_STRING);
		// Tags are kept as one string column, not as a list of TagsEntity objects.
		super.add(COL_TAGS, EntityColumn.TYPE_STRING);
		super.add(COL_PATH_HTML, EntityColumn.TYPE_STRING);
		super.add(COL_PATH_THUMBNAIL, EntityColumn.TYPE_STRING);
		super.add(COL_FILE_SIZE, EntityColumn.TYPE_LONG);
		super.add(COL_DOWNLOADED, EntityColumn.TYPE_LONG);
		super.add(COL_CREATED, EntityColumn.TYPE_LONG);
		super.add(COL_UPDATED, EntityColumn.TYPE_LONG);
		super.add(COL_DOWNLOAD_STATUS, EntityColumn.TYPE_INTEGER);
		super.add(COL_SOURCE_URL, EntityColumn.TYPE_STRING);
	}

	@Override
	public Entity getInstance() {
		// Returns a new, empty note. This object's values are not copied.
		return new NotesEntity();
	}

	public String getGuid() {
		return getValue(COL_GUID);
	}
	public void setGuid(final String value) {
		setValue(COL_GUID, value);
	}
	public String getNotebook_guid() {
		return getValue(COL_NOTEBOOK_GUID);
	}
	public void setNotebook_guid(final String value) {
		setValue(COL_NOTEBOOK_GUID, value);
	}
	public String getTitle() {
		return getValue(COL_TITLE);
	}
	public void setTitle(final String value) {
		setValue(COL_TITLE, value);
	}
	public String getContent() {
		return getValue(COL_CONTENT);
	}
	public void setContent(final String value) {
		setValue(COL_CONTENT, value);
	}
	public String getTags() {
		return getValue(COL_TAGS);
	}
	public void setTags(final String value) {
		setValue(COL_TAGS, value);
	}
	public String getPath_html() {
		return getValue(COL_PATH_HTML);
	}
	public void setPath_html(final String value) {
		setValue(COL_PATH_HTML, value);
	}
	public String getPath_thumbnail() {
		return getValue(COL_PATH_THUMBNAIL);
	}
	public void setPath_thumbnail(final String value) {
		setValue(COL_PATH_THUMBNAIL, value);
	}
	public Long getFile_size() {
		return getLongValue(COL_FILE_SIZE);
	}
	/**
	 * The Long is passed through as is, unlike setDownload_status, which unboxes its argument.
	 */
	public void setFile_size(final Long value) {
		setValue(COL_FILE_SIZE, value);
	}
	public Long getDownloaded() {
		return getLongValue(COL_DOWNLOADED);
	}
	public void setDownloaded(final Long value) {
		setValue(COL_DOWNLOADED, value);
	}
	public Long getCreated() {
		return getLongValue(COL_CREATED);
	}
	public void setCreated(final Long value) {
		setValue(COL_CREATED, value);
	}
	public Long getUpdated() {
		return getLongValue(COL_UPDATED);
	}
	public void setUpdated(final Long value) {
		setValue(COL_UPDATED, value);
	}
	/**
	 * The status is the one column read as an integer, so it must stay TYPE_INTEGER in the
	 * constructor.
	 */
	public Integer getDownload_status() {
		return getIntValue(COL_DOWNLOAD_STATUS);
	}
	public void setDownload_status(final Integer value) {
		// The Integer is unboxed, so passing null throws NullPointerException. A status cannot be
		// cleared through this setter.
		setValue(COL_DOWNLOAD_STATUS, value.intValue());
	}
	public String getSource_url() {
		return getValue(COL_SOURCE_URL);
	}
	public void setSource_url(final String value) {
		setValue(COL_SOURCE_URL, value);
	}
}
