/*
 * Base SQLiteOpenHelper whose onCreate and onUpgrade do nothing, so the schema has to be built
 * elsewhere, for example by execSql running SQL scripts from assets. insert, update and delete
 * each run one raw SQL statement in a transaction of its own. select turns each cursor row into a
 * new Entity made from a template and keys it by the key column or by row index. Each call opens
 * the database and closes it in finally, and each call reassigns the shared field _db.
 */
package net.calretor.framework.io.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.io.LogWriter;

/**
 * DBアクセス用ベースクラス
 */
public class DBAccessHelper extends SQLiteOpenHelper {
	/** DBオープン */
	SQLiteDatabase _db = null; 
	
	/**
	 * Kept for execSql, which reaches the assets through it.
	 */
	protected Context _context = null;
	
	public DBAccessHelper(Context context, String dbNanme, int dbVersion){
		super(context, dbNanme, null, dbVersion);
		_context = context;
	}
	
	/**
	 * DB作成
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//HACK DB作成処理を実装してください。※原則、現在出来ることない
	}
	
	/**
	 * DBアップグレード
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//HACK　DBアップグレードを実装してください。
	}
	
	/**
	 * データ削除SQL
	 * @param sql SQL
	 * @throws Exception 例外
	 */
	public void delete(StringBuilder sql) throws Exception {
		// delete and insert both go through update unchanged; the SQL text alone decides what
		// happens.
		update(sql);
	}

	
	/**
	 * データ挿入SQL
	 * @param sql SQL
	 * @throws Exception 例外
	 */
	public void insert(StringBuilder sql) throws Exception {
		update(sql);
	}
	
	/**
	 * データ更新SQL
	 * @param sql SQL
	 * @throws Exception 例外
	 */
	public void update(StringBuilder sql) throws Exception {
		// The transaction commits only if setTransactionSuccessful is reached; otherwise
		// endTransaction in finally rolls it back.
		try {
			_db = getWritableDatabase();
			_db.beginTransaction();
			_db.execSQL(sql.toString());
			_db.setTransactionSuccessful();
		}catch (Exception ex){
			LogWriter.error(ex);
			// The exception is logged and then rethrown, so the caller still sees the failure.
			throw ex;
		}finally {
			if (_db != null) {
				_db.endTransaction();
				_db.close();
			}
		}
	}


	/**
	 * データ選択SQL
	 * @param sql SQL
	 * @return EntityCollection
	 */
	public EntityCollection select(StringBuilder sql, Entity cols) {
		// -1 means no row limit.
		return select(sql.toString(),cols,-1);
	}
	
	/**
	 * データ選択SQL
	 * @param sql SQL
	 * @param selectCnt 選択件数
	 * @return EntityCollection
	 */
	public EntityCollection select(StringBuilder sql, Entity cols, int selectCnt) {
		return select(sql.toString(),cols,selectCnt);
	}
	
	/**
	 * データ選択SQL
	 * @param sql SQL
	 * @return EntityCollection
	 */
	public EntityCollection select(String sql, Entity cols) {
		return select(sql,cols,-1);
	}
	
	/**
	 * 1件選択SQL
	 * @param sql SQL
	 * @return EntityCollection
	 */
	public EntityCollection selectTop(StringBuilder sql, Entity cols) {
		// The SQL itself is not changed; the loop just stops after the first row is added.
		return select(sql.toString(),cols,1);
	}
	
	/**
	 * データ選択SQL
	 * @param sql SQL
	 * @param selectCnt 取得件数 -1=停止条件なし
	 * @return EntityCollection
	 */
	public EntityCollection select(String sql, Entity colsBase, int selectCnt) {
		// This stays null if opening the database or the query throws, so callers can get null
		// rather than an empty collection; a failure partway through returns the rows read so far.
		EntityCollection rtnList = null;
		Cursor cursor = null;
		try {
			_db = getReadableDatabase();
			cursor = _db.rawQuery(sql, null);
			rtnList = new EntityCollection();

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				
				int clmCnt = cursor.getColumnNames().length;
				
				// getInstance is called on the template for each row, so every row gets its own
				// entity object.
				Entity cols = colsBase.getInstance();
				
				for (int j = 0; j < clmCnt; j++) {
					String colName = cursor.getColumnName(j);
					// Every value is read as a string, whatever the column type.
					String colData = cursor.getString(j);
					cols.setValue(colName, colData);
				}
				
				String rowKey ="";
				// When the template defines a key column, the row's own key value is used;
				// otherwise the count before adding, zero-padded, is used, so the third row gets
				// "00000002".
				if (colsBase.getKeyColumn() != null){
					rowKey = cols.getKeyColumn().getValue();
				}else{
					rowKey = String.format("%08d",rtnList.count());
				}
				
				rtnList.add(rowKey, cols);
				// With selectCnt 1, the loop breaks right after the first add.
				if (selectCnt != -1 && selectCnt == rtnList.count()){
					break;
				}
				
			}
		} catch (Exception e) {
			LogWriter.error(e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (_db != null){
				_db.close();
			}
		}
		return rtnList;
	}
	
	/**
	 * データ選択 COUNT(*)で取得されたものを取得します。
	 * @param sqlSelect SQL
	 * @return COUNT(*)数 エラーの場合0
	 */
	public int selectCount(StringBuilder sqlSelect){
		int rtnCnt = 0;
		String sql = sqlSelect.toString();
		Cursor cursor = null;
		try {
			_db = getReadableDatabase();
			cursor = _db.rawQuery(sql, null);
			// Each row overwrites the result, so this returns column 0 of the last row; for a
			// single COUNT(*) row that is the count, and on any error it stays 0.
			while (cursor.moveToNext()){
				rtnCnt = cursor.getInt(0);
			}			
		} catch (Exception e) {
			LogWriter.error(e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}

		 	if((_db != null)){
		 		_db.close();
				// Unlike select, this also resets the field to null after closing.
				_db = null;
		 	}
		}
		return rtnCnt;
	}
	
	/**
	 * アセットフォルダのSQLファイルを実行する。
	 * @param db SQLiteDatabaseインスタンス
	 * @param assetsReadPath アセットフォルダのSQLのパス。
	 * @throws IOException IO例外
	 */
	protected void execSql(SQLiteDatabase db, String assetsReadPath) throws IOException {
        // アセットフォルダからSQLファイルを全て読み込みDBを作成する。
        AssetManager assets = _context.getResources().getAssets();
        
        // Every file under the path is split on ';' and each piece runs on the given db in listing
        // order; an IOException is logged here, while SQL errors from execSQL still propagate.
        try {
        	// ディレクトリ/ファイル名 の一覧 
	        String[] files = assets.list(assetsReadPath);
	        for(int i = 0; i < files.length; i++) {
	        	String sqls = readFile(assets.open(assetsReadPath + "/" + files[i]));
	        	for(String sql : sqls.split(  ";"  )){
	        		// A piece that is only a line break, such as the "\n" left after the final
	        		// ';', is skipped.
	        		if(!sql.equals(System.getProperty("line.separator")) && !sql.equals("\n\n") && !sql.equals("\n")){
	        			db.execSQL(sql);
	        		}
	        	}
	        }	        
        }catch(IOException e){
        	LogWriter.error(e);
        }
	}

	/**
	 * InputStreamからテキストデータを読み込む
	 * @param inputStream InputStream
	 * @throws IOException IO例外
	 * @return ファイルの文字列
	 */
	protected String readFile(InputStream inputStream) throws IOException {
		BufferedReader br = null;
		try{
			// Text is read as UTF-8, and every line is given "\n", so CRLF files come out with
			// "\n" endings that match the checks in execSql.
			br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			
			String line;
			StringBuilder strBuff = new StringBuilder();
			while((line = br.readLine()) != null){
				strBuff.append(line + "\n");
			}
			return strBuff.toString();
		}finally{
			if(br != null){
				// Closing the reader also closes the given input stream.
				br.close();
			}
		}
	}
}
