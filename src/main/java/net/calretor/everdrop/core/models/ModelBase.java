/*
 * Shared base for the data models. It holds the Context and a DbAccesser, and builds SQL text for
 * insert, update, select, count and delete from Entity column metadata. It also converts Evernote
 * API Note and NoteMetadata objects into NotesEntity rows and sorts collections. Subclasses fill
 * an entity's columns and then call insert or update. clearInsert replaces a table's contents with
 * one delete followed by one multi-row insert.
 */
package net.calretor.everdrop.core.models;

import android.content.Context;

import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.type.Note;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.app.data.entity.EntityColumn;

public abstract class ModelBase {
    /**
     * applySort only checks for -1, which means no sort. The direction itself comes from the
     * comparator passed in.
     */
    public static int SORT_TYPE_ASC = 0;    //昇順
    public static int SORT_TYPE_DESC = 1;   //降順

    protected DbAccesser mDataAcceser = null;
    protected Context mContext = null;

    /**
     * This constructor leaves mContext and mDataAcceser null, so the database methods cannot be
     * used on an instance created with it.
     */
    public ModelBase() {
    }

    /**
     * コンストラクタ
     * @param context
     */
    public ModelBase(Context context) {
        this.mContext = context;
        // Each model instance builds its own DbAccesser from the given context.
        this.mDataAcceser = new DbAccesser(context);
    }

    /**
     * シングルデータの要素をDBに挿入
     * @param dao
     * @throws Exception
     */
    protected void insert(Entity dao) throws Exception {
        // buildInsertSql returns null when every column is null, and that null is passed straight
        // to DbAccesser.insert.
        StringBuilder sql = buildInsertSql(dao);
        this.mDataAcceser.insert(sql);
    }

    /**
     * シングルデータの挿入クエリの生成
     * @param dao
     * @return
     */
    private StringBuilder buildInsertSql(Entity dao) {

        StringBuilder sqlCols = new StringBuilder();
        StringBuilder sqlValues = new StringBuilder();
        // Only non-null columns are listed, in getColumns order, so omitted columns take their
        // table defaults. For example, an entity with only guid and title set yields "INSERT INTO
        // table ( guid,title ) VALUES ( p1,p2 ); ", where p1 and p2 are each column's getSqlParam.
        for (Map.Entry<String, EntityColumn> entry : dao.getColumns()) {
            EntityColumn col = entry.getValue();
            if (col.getValue() != null) {
                if (sqlCols.length() > 0) {
                    sqlCols.append(",");
                    sqlValues.append(",");
                }
                sqlCols.append(col.getName());
                sqlValues.append(col.getSqlParam());
            }
        }

        if (sqlCols.length() == 0) {
            return null;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ");
        sql.append(dao.getTableName());
        sql.append(" ( ");
        sql.append(sqlCols.toString());
        sql.append(" ) ");
        sql.append(" VALUES ");
        sql.append(" ( ");
        sql.append(sqlValues.toString());
        sql.append(" ); ");
        return sql;
    }

    /**
     * 複数データのインサートクエリ生成
     * @param dao
     * @param values
     * @return
     */
    private StringBuilder buildInsertSqlMulti(Entity dao, EntityCollection values) {
        StringBuilder sqlBuffer = new StringBuilder();
        
        // The first row opens "INSERT INTO table SELECT v1,v2", and every later row appends "
        // UNION ALL SELECT ...". This way N rows become one statement; an empty collection yields
        // only ";".
        for (Map.Entry<String, Entity> entry : values.getRowCollection()) {
            if (sqlBuffer.length() < 1) {
                sqlBuffer.append("INSERT INTO ");
                sqlBuffer.append(dao.getTableName());
                sqlBuffer.append(" SELECT ");
            } else {
                sqlBuffer.append(" UNION ALL SELECT ");
            }

            Entity insertEntity = entry.getValue();
            StringBuilder sqlValues = new StringBuilder();

            // No column list is written, so every entity's getColumns order must match the table's
            // column order and count.
            for (Map.Entry<String, EntityColumn> columnEntry : insertEntity.getColumns()) {
                EntityColumn col = columnEntry.getValue();
                // 列名なしの位置指定なので、nullの列もNULLとして並べる
                if (sqlValues.length() > 0) {
                    sqlValues.append(",");
                }
                sqlValues.append(col.getValue() != null ? col.getSqlParam() : "NULL");
            }

            sqlBuffer.append(sqlValues.toString());
            sqlBuffer.append(" ");
        }
        sqlBuffer.append(";");
        return sqlBuffer;
    }

    /**
     * DBの要素を全削除
     * @param dao
     * @throws Exception
     */
    public void deleteAll(Entity dao) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM ");
        sql.append(dao.getTableName());
        sql.append(";");

        // Removes every row in the entity's table, since no WHERE clause is added.
        this.mDataAcceser.delete(sql);
    }

    /**
     * データの件数をカウント
     * @param table
     * @return
     */
    protected int selectCount(String table) {
        StringBuilder sqlCount = new StringBuilder();
        sqlCount.append("SELECT COUNT(*) FROM ");
        sqlCount.append(table);

        // Counts every row of the named table. The table name is concatenated as given.
        return this.mDataAcceser.selectCount(sqlCount);
    }

    /**
     * シングルデータの更新
     * @param dao
     * @throws Exception
     */
    protected void update(Entity dao) throws Exception {
        StringBuilder sqlSet = new StringBuilder();

        // Only non-null columns become SET pairs, so a null field leaves the stored value
        // unchanged. The key column is also included when it is set.
        for (Map.Entry<String, EntityColumn> entry : dao.getColumns()) {
            EntityColumn col = entry.getValue();
            if (col.getValue() != null) {
                if (sqlSet.length() > 0) {
                    sqlSet.append(",");
                }
                sqlSet.append(col.getName());
                sqlSet.append("=");
                sqlSet.append(col.getSqlParam());
            }
        }
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ");
        sql.append(dao.getTableName());
        sql.append(" SET ");
        sql.append(sqlSet.toString());
        EntityColumn key = dao.getKeyColumn();
        // Without a key column, no WHERE clause is added and the UPDATE applies to every row of
        // the table.
        if (key != null) {
            sql.append(" WHERE ");
            sql.append(key.getName());
            sql.append("=");
            sql.append(key.getSqlParam());
        }
        this.mDataAcceser.update(sql);
    }

    /**
     * 全てのデータを選択
     * @param dao
     * @return
     * @throws Exception
     */
    public EntityCollection selectAll(Entity dao) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM ");
        sql.append(dao.getTableName());
        sql.append(";");

        return this.mDataAcceser.select(sql, dao);
    }

    /**
     * 全てのデータを選択し、順序付け
     * @param dao
     * @param col
     * @return
     */
    public EntityCollection selectAllOrder(Entity dao, String col) {

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM ");
        sql.append(dao.getTableName());
        sql.append(" ORDER BY  ");
        sql.append(col);
        // Order is always descending. col is inserted as raw SQL text.
        sql.append(" DESC  ");
        sql.append(";");

        return this.mDataAcceser.select(sql, dao);
    }

    /**
     * APIのNoteMetaデータをNotesEntityに変換
     * @param noteMeta
     * @return
     */
    public NotesEntity convertNotesMetadataToNotesEntity(NoteMetadata noteMeta) {
        NotesEntity row = new NotesEntity();
        row.setGuid(noteMeta.getGuid());
        row.setNotebook_guid(noteMeta.getNotebookGuid());
        // Tag guids are joined with commas. When the list is null, tags stays unset, and insert
        // and update then skip that column.
        if (noteMeta.getTagGuids() != null) {
            StringBuilder tagsBuffer = new StringBuilder();
            List<String> tags = noteMeta.getTagGuids();
            for (String tag : tags) {
                if (tagsBuffer.length() > 0) {
                    tagsBuffer.append(",");
                }
                tagsBuffer.append(tag);
            }
            row.setTags(tagsBuffer.toString());
        }
        row.setTitle(noteMeta.getTitle());
        row.setCreated(noteMeta.getCreated());
        row.setUpdated(noteMeta.getUpdated());
        return row;
    }

    /**
     * APIのノートデータをNotesEntityに変換
     * @param note
     * @return
     */
    public NotesEntity convertNoteToNotesEntity(Note note) {
        NotesEntity row = new NotesEntity();
        row.setGuid(note.getGuid());
        row.setNotebook_guid(note.getNotebookGuid());
        // Requires the Note to carry both title and content, because both are trimmed without a
        // null check.
        row.setTitle(note.getTitle().trim());
        row.setContent(note.getContent().trim());
        row.setCreated(note.getCreated());
        row.setUpdated(note.getUpdated());
        // The source URL is copied only when the note has attributes.
        if (note.getAttributes()!= null){
            String url = note.getAttributes().getSourceURL();
            row.setSource_url(url);
        }

        List<String> tags = note.getTagGuids();
        if (tags != null) {
            StringBuilder tagsBuffer = new StringBuilder();
            for (String tag : tags) {
                if (tagsBuffer.length() > 0) {
                    tagsBuffer.append(",");
                }
                tagsBuffer.append(tag);
            }
            row.setTags(tagsBuffer.toString());
        }
        return row;
    }

    /**
     * ソート実行
     * @param result
     * @param type
     * @param comparator
     * @return
     */
    protected EntityCollection applySort(EntityCollection result, int type, Comparator<Entity> comparator) {
        // -1 returns the same instance unsorted. Any other value sorts a list copy with the
        // comparator and returns a newly built collection.
        if (type == -1) {
            return result;
        }

        List<Entity> tmp = result.toList();
        Collections.sort(tmp, comparator);

        EntityCollection sortResult = new EntityCollection();
        sortResult.parse(tmp);

        return sortResult;
    }

    /**
     * 全データ削除後に複数データを挿入
     * @param dao
     * @param values
     * @throws Exception
     */
    public void clearInsert(Entity dao,EntityCollection values) throws Exception{
        // The delete and the insert are separate calls. If building or running the insert throws,
        // the table is left empty.
        deleteAll(dao);

        StringBuilder sql = buildInsertSqlMulti(dao, values);

        this.mDataAcceser.insert(sql);
    }
}
