/*
 * Represents a post saved in the Posts table, together with image state that lives only in memory.
 * That state is a list of image Uris, file paths and MIME types resolved from content Uris, and
 * one flag per service. setPaths(Context) joins the Uri list into the paths column with commas,
 * and loadPaths splits that column back into Uris. addImageInfo queries a content Uri for its file
 * path and MIME type, falling back to the Uri's path and file extension. copyEntity lets a
 * subclass take over another post's column collection and the same list objects.
 */
package net.calretor.everdrop.core.entities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityColumn;
import net.calretor.framework.util.StringUtil;

public class PostEntity extends Entity implements Serializable {
	public final static String TABLE_NAME = "Posts";

	public static final String COL_ID      = "auto_no";
	public static final String COL_TITLE = "title";
	public static final String COL_MESSAGE   = "message";
	public static final String COL_PATHS   = "paths";
	public static final String COL_OPTIONS   = "options";
	public static final String COL_IMAGE_URL = "col_image_url";
	public static final String COL_ORDER    = "sort_order";
	public static final String COL_ERROR    = "error";
	public static final String COL_ERROR_SYS    = "errorsys";
	public static final String COL_SENDED = "sended";
	public static final String COL_STATUS = "status";
	public static final String COL_RESERVED = "reserved";
	public static final String COL_PARENT_ID = "parentId";
	public static final String COL_RELATION_ID = "relationId";
	public static final String COL_CREATED = "created";
	public static final String COL_MODIFIED = "modified";

    /**
     * setPaths joins with this separator and loadPaths splits on it. A Uri whose string contains a
     * comma therefore comes back as two entries.
     */
    static final String IMG_PATH_SEPALATER = ",";

    protected String mimeType;

	// 加工時の最大サイズ
	public int MAX_LENGTH=150;
	// データ分割単位
	public int mDivideIndex=0;
	public int mDivideSize=0;
	// 各SNSの投稿するかのフラグ
	boolean isPostFaceBook = true;
	/**
	 * All six service flags start as true. They are plain fields, not columns, so the column
	 * collection does not hold them and copyEntity does not carry them over.
	 */
	boolean isPostTwitter = true;
	boolean isPostEvernote = true;
	boolean isPostInstagram = true;
	boolean isPostTumblr = true;
	boolean isPostMixi = true;

    //**************************************************************
    //設定
    //**************************************************************

    //RDB登録済み：画像の実際のPath（コンテンツプロバイダのUri）
    transient List<Uri> mImageUriList = null;

    //未登録：画像のPath（ファイルのPath）
    List<String> mImageFilePaths = null;
    /**
     * Kept index-aligned with mImageFilePaths, because each addImageInfo call appends exactly one
     * entry to both lists, and the MIME entry may be null.
     */
    List<String> mImageMimetype = null;

	public PostEntity() {
		super(TABLE_NAME);
		// The key auto_no is stored as a string, so getId returns a String.
		super.add(COL_ID, EntityColumn.TYPE_STRING, true);
		super.add(COL_TITLE, EntityColumn.TYPE_STRING);
		super.add(COL_MESSAGE, EntityColumn.TYPE_STRING);
		super.add(COL_PATHS, EntityColumn.TYPE_STRING);
		super.add(COL_OPTIONS, EntityColumn.TYPE_STRING);
		super.add(COL_ORDER, EntityColumn.TYPE_STRING);
		super.add(COL_ERROR, EntityColumn.TYPE_STRING);
		super.add(COL_ERROR_SYS, EntityColumn.TYPE_STRING);
		super.add(COL_SENDED, EntityColumn.TYPE_INTEGER);
		super.add(COL_STATUS, EntityColumn.TYPE_INTEGER);
		super.add(COL_RESERVED, EntityColumn.TYPE_INTEGER);
		super.add(COL_PARENT_ID, EntityColumn.TYPE_INTEGER);
		super.add(COL_RELATION_ID, EntityColumn.TYPE_INTEGER);
		super.add(COL_CREATED, EntityColumn.TYPE_INTEGER);
		super.add(COL_MODIFIED, EntityColumn.TYPE_INTEGER);

		// The lists start empty here. mImageUriList is transient, though, so after Java
		// deserialization it is null. That is why hasImage, addImageUri, getImaegCnt and loadPaths
		// check for null.
		mImageUriList = new ArrayList<Uri>();
		mImageFilePaths = new ArrayList<String>();
		mImageMimetype = new ArrayList<String>();
	}

	protected void copyEntity(final PostEntity posteEntity ) {
		// The three image lists are the same objects as in the source, so adding an image through
		// either entity changes both. The service flags and the mDivide fields are not copied.
		super._columnCollection = posteEntity.getEntity();
    	this.mImageUriList = posteEntity.mImageUriList;
    	this.mImageFilePaths = posteEntity.mImageFilePaths;
    	this. mImageMimetype = posteEntity.mImageMimetype;
	}

	public boolean isPostInstagram() {
		return isPostInstagram;
	}

	public void setPostInstagram(final boolean isPostInstagram) {
		this.isPostInstagram = isPostInstagram;
	}

	public boolean isPostTumblr() {
		return isPostTumblr;
	}

	public void setPostTumblr(final boolean isPostTumblr) {
		this.isPostTumblr = isPostTumblr;
	}

	public boolean isPostMixi() {
		return isPostMixi;
	}

	public void setPostMixi(final boolean isPostMixi) {
		this.isPostMixi = isPostMixi;
	}

	public boolean isPostFaceBook() {
		return isPostFaceBook;
	}

	/**
	 * @param isFaceBook the isFaceBook to set
	 */
	public void setPostFaceBook(final boolean isFaceBook) {
		this.isPostFaceBook = isFaceBook;
	}

	/**
	 * @return the isTwitter
	 */
	public boolean isPostTwitter() {
		return isPostTwitter;
	}

	/**
	 * @param isTwitter the isTwitter to set
	 */
	public void setPostTwitter(final boolean isTwitter) {
		this.isPostTwitter = isTwitter;
	}

	/**
	 * @return the isEvernote
	 */
	public boolean isPostEvernote() {
		return isPostEvernote;
	}

	/**
	 * @param isEvernote the isEvernote to set
	 */
	public void setPostEvernote(final boolean isEvernote) {
		this.isPostEvernote = isEvernote;
	}
	public String getId() {
		return getValue(COL_ID);
	}
	@Override
	public Entity getInstance() {
		return new PostEntity();
	}
	public String getTitle() {
		return getValue(COL_TITLE);
	}
	public String getError() {
		return getValue(COL_ERROR);
	}
	public int getStatus() {
		return getIntValue(COL_STATUS);
	}
	public void setStatus(final int value) {
		setValue(COL_STATUS, value);
	}
	public String getPaths() {
		return getValue(COL_PATHS);
	}
	public void setTitle(final String value) {
		setValue(COL_TITLE, value);
	}
	public void setError(final String value) {
		setValue(COL_ERROR, value);
	}
	public void setPaths(final String value) {
		setValue(COL_PATHS, value);
	}
	public String getMessage() {
		return getValue(COL_MESSAGE);
	}
	public void setMessage(final String value) {
		setValue(COL_MESSAGE, value);
	}
	public String getOrder() {
		return getValue(COL_ORDER);
	}
	public void setOrder(final String value) {
		setValue(COL_ORDER, value);
	}
	public Long getSended() {
		return getLongValue(COL_SENDED);
	}
	public void setSended(final Long value) {
		setValue(COL_SENDED, value);
	}
	public Long getReserved() {
		return getLongValue(COL_RESERVED);
	}
	public void setReserved(final Long value) {
		setValue(COL_RESERVED, value);
	}
	public Long getParentID() {
		return getLongValue(COL_PARENT_ID);
	}
	public void setParentID(final Long value) {
		setValue(COL_PARENT_ID, value);
	}
	public Long getRelationID() {
		return getLongValue(COL_RELATION_ID);
	}
	public void setRelationID(final Long value) {
		setValue(COL_RELATION_ID, value);
	}
	public Long getCreated() {
		return getLongValue(COL_CREATED);
	}
	public void setCreated(final Long value) {
		setValue(COL_CREATED, value);
	}
	public Long getModified() {
		return getLongValue(COL_MODIFIED);
	}
	public void setModified(final Long value) {
		setValue(COL_MODIFIED, value);
	}

    /**
     * Throws IndexOutOfBoundsException for an index outside the Uri list.
     */
    public  Uri getImageUrl(final int index) {
        return mImageUriList.get(index);
    }

    /**
     * Returns null unless a file path exists at the index and mDivideIndex is 0 or less. For
     * example, with two paths, index 1 and mDivideIndex 0, it returns a File for the second path.
     * With mDivideIndex 1 it returns null. Whether the file exists is not checked.
     */
    public File getFileData(Context context, int index) throws IOException {
    	File outFile = null;
        if(mImageFilePaths != null && mImageFilePaths.size() > index && mDivideIndex <= 0) {
            String filePath = mImageFilePaths.get(index);
            outFile = new File(filePath);
        }
        return outFile;
    }

    /**
     * 画像が存在するかの判定
     */
    public boolean hasImage(){
    	// Only the Uri list counts. File paths added by addImageInfo alone do not make this true.
    	return mImageUriList != null && mImageUriList.size() > 0;
    }
	// HTMLエスケープを解除した
	private String getTitleEscape() {
		final String text = getTitle();
		return StringUtil.isEmpty(text) ? "" : StringUtil.fromHtml(text);
	}

	/**
	 * 写真のUriを追加します。
	 *
	 * @param uri
	 */
    public void addImageUri(Uri uri){
    	// The list is recreated lazily because it can be null after deserialization.
    	if(mImageUriList == null) {
    		mImageUriList = new ArrayList<Uri>();
    	}
    	mImageUriList.add(uri);
    }

    /**
     * URIから情報を取得
     *
     * @param manager ContentResolver
     * @param uri
     */
    public void addImageInfo(ContentResolver manager, Uri uri) {
        // _data gives the file path and mime_type the type. The third column is requested but
        // never read.
        String[] psCols = new String[] {
        		"_data"                     // ファイルパスを取得
        		, "mime_type"  // MIME_TYPE
        		, "_display_name"
        };
        // Uriのクエリ
        Cursor cur = manager.query(uri,
                psCols,
                null,
                null,
                null);

        // A cursor with no rows is closed and set to null, so it falls into the same branch as a
        // null cursor from the query.
        if (cur != null && !cur.moveToFirst()) {
            // 行がなければUriから取得する
            cur.close();
            cur = null;
        }
        if (cur != null) {
            // Uriとのコネクションが成功しているので、ファイル情報を取得します
            String filePath = cur.getString(cur.getColumnIndex(psCols[0]));
            String mimeType = cur.getString(cur.getColumnIndex(psCols[1]));
            // Only the path list and MIME list grow here. The Uri itself must still be added
            // through addImageUri for hasImage and the counts to see it.
            mImageFilePaths.add(filePath);
            mImageMimetype.add(mimeType);
            cur.close();
        } else {
            // Uriとのコネクションなし、Uriからファイル情報を取得します
            String fn = uri.getPath();
            int fidx = fn.lastIndexOf( '.' );
			String ex = null;
			if( fidx >= 0 )
				ex = fn.substring( fidx + 1 );

			String MIME = ex != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ex.toLowerCase()) : null;
            mImageFilePaths.add(fn);
            mImageMimetype.add(MIME);
        }
    }

    /**
     * Counts Uris, and returns 0 when the list is null.
     */
    public int getImaegCnt()
    {
    	return mImageUriList == null ? 0: mImageUriList.size();
    }

    /**
     * Never less than 1, so a post without images counts as one send. With 3 images it returns 3.
     */
    public int getSendCnt() {
    	int cnt = getImaegCnt();
    	if(cnt==0) {
    		cnt=1;
    	}
    	return cnt;
    }

    /**
     * Writes the joined Uri strings. For example, Uris a and b are stored as a,b. Without images
     * the column becomes an empty string. The context argument is not used.
     */
    public void setPaths(Context c){
    	if(hasImage()){
    		StringBuffer buffer = new StringBuffer();
    		for(Uri uri: mImageUriList) {
				String s = uri.toString();
	    		if(buffer.length() > 0) {
	    			buffer.append(IMG_PATH_SEPALATER);
	    		}
    			buffer.append(s);
    		}
    		setValue(COL_PATHS, buffer.toString());
    	}else{
    		setValue(COL_PATHS, "");
    	}
    }

    /**
     * パスをListに展開します。
     *
     */
    public void loadPaths() {
    	// Rebuilds the Uri list from the stored column. Use it after loading a row or after
    	// deserialization.
    	String paths = getValue(COL_PATHS);
    	loadPaths(paths);
    }

    public void loadPaths(String paths) {
		// A null or empty value leaves the current list untouched rather than clearing it. Any
		// other value replaces the list's contents: a,b yields two Uris, and String.split drops
		// trailing empty pieces, so a,b, also yields two.
		if(!StringUtil.isEmpty(paths)) {
			if(mImageUriList == null) {
				mImageUriList = new ArrayList<Uri>();
			}
			mImageUriList.clear();
			String[] pathArray = paths.split(IMG_PATH_SEPALATER);
			if(pathArray != null && pathArray.length != 0) {
				for(String path : pathArray) {
	        		Uri uri = Uri.parse(path);
	        		mImageUriList.add(uri);
				}
			}
    	}
    }
}
