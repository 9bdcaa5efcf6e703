package net.calretor.everdrop.core.util;

import java.util.HashMap;

import net.calretor.framework.app.data.entity.EntityCollection;

/**
 * Cache 처리 모듈<br>
 * <p><p>
 *  아래 사항 처리 함<br>
 *  <li> NoteBook 목록</li>
 *  <li> NoteBook 별 Note 목록</li>
 *  <li> Tag 목록</li>
 * <p/>
 */
public class Cache {

	/**
	 * Each field stays null until its setter runs, so the getters may return null.
	 */
	EntityCollection mTagsCollection;
	EntityCollection mNoteBooksCollection;
	HashMap<String, EntityCollection> mNotesCollection;

	public HashMap<String, EntityCollection>  getNotes() {
		return mNotesCollection;
	}
	public EntityCollection getNoteBooks() {
		return mNoteBooksCollection;
	}

	public EntityCollection getTags() {
		return mTagsCollection;
	}

	public void setCacheNotebooks(EntityCollection notebookCollection) {
		this.mNoteBooksCollection = notebookCollection;
	}

	/**
	 * The map is created on the first call; a later call with the same key replaces the earlier
	 * collection.
	 */
	public void setCacheNotes(String key, EntityCollection noteCollection) {
		if (mNotesCollection == null) {
			mNotesCollection = new HashMap<String, EntityCollection>();
		}
		this.mNotesCollection.put(key, noteCollection);
	}

	public void setCacheTags(EntityCollection tagsCollection) {
		this.mTagsCollection = tagsCollection;
	}

	/**
	 * An empty collection counts as not cached, so callers load it again.
	 */
	public boolean hasCache(EntityCollection entityCollection) {
		if (entityCollection == null) { return false;}
		if (entityCollection.count() == 0) { return false; }

		return true;
	}

	/**
	 * Checks only the key, so a key mapped to an empty or null collection still counts as cached.
	 */
	public boolean hasCache(String key, HashMap<String, EntityCollection> collectionHashMap) {
		if (collectionHashMap == null) {
			return false;
		} else if (collectionHashMap.containsKey(key) == false) {
			return false;
		}

		return true;
	}
}
