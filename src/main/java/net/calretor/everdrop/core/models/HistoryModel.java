/*
 * Records which notes and tags a search or folder run used, so the same selection can be listed
 * and reopened later. saveHistory first builds an entity whose guid and title lists are joined
 * with Const.HISTORY_ITEM_SPLITTER, and gives it an auto title made from localized format strings.
 * It then upserts that entity: an existing row with the same pair of guid lists is updated,
 * otherwise a new row is inserted through ModelBase. All reads go through mDataAcceser and return
 * EntityCollection rows mapped onto HistoryEntity.
 */
package net.calretor.everdrop.core.models;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.Calendar;
import java.util.Map;

import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.entities.HistoryEntity;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.entities.TagsEntity;
import net.calretor.everdrop.core.util.Const;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.util.StringUtil;

/**
 * 検索・フォルダ実行履歴の管理モデル
 *
 */
public class HistoryModel extends ModelBase {

    /**
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     */
    public HistoryModel(Context context) {
        super(context);
    }

    /**
     * 検索・フォルダ履歴の保存
     * @param targetNotes
     * @param targetTags
     * @return
     */
    public HistoryEntity saveHistory(EntityCollection targetNotes, EntityCollection targetTags) {
        // The entity is built first and then written. It is returned even when the database write
        // fails, because updateHistory only prints its exceptions.
        HistoryEntity entity = buildHistoryEntity(targetNotes, targetTags);
        updateHistory(entity);

        return entity;
    }

    /**
     * DBに履歴を保存
     * @param entity
     */
    private void updateHistory(HistoryEntity entity) {

        try {
            // A match needs exact string equality on both joined lists. The same notes visited in
            // a different order give a different string, so they produce a separate row.
            EntityCollection result = selectHisotryByGuidList(entity);

            // The timestamp is refreshed on every save, so re-running an existing selection moves
            // it to the top of selectHisotryAll, which sorts by created DESC.
            entity.setCreated(Calendar.getInstance().getTimeInMillis());

            if (result != null && result.count() > 0) {
                // Copying the stored id onto the new entity lets ModelBase.update build its WHERE
                // clause from the entity's key column and overwrite that row. Only the first match
                // is reused.
                entity.setId(((HistoryEntity) result.get(0)).getId());
                update(entity);
            } else {
                insert(entity);
            }
        } catch (Exception e) {
            // Failures are only printed, so saveHistory cannot tell its caller that nothing was
            // stored.
            e.printStackTrace();
        }
    }

    /**
     * 履歴保存前の存在チェック
     * @param entity
     * @return
     */
    private EntityCollection selectHisotryByGuidList(HistoryEntity entity) {

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM ");
        sql.append("history");
        sql.append(" WHERE  ");
        sql.append("note_guid_list");
        sql.append(" = ");
        // sqlEscapeString wraps the value in single quotes and doubles any quotes inside it, so
        // guid text cannot break out of the literal.
        sql.append(DatabaseUtils.sqlEscapeString(entity.getNote_guid_list()));
        sql.append(" and ");
        sql.append("tag_guid_list");
        sql.append(" = ");
        sql.append(DatabaseUtils.sqlEscapeString(entity.getTag_guid_list()));
        sql.append(";");

        return this.mDataAcceser.select(sql, new HistoryEntity());
    }
    
    /**
     * 履歴をIDで選択
     * @param id
     * @return
     */
    public HistoryEntity selectHistoryById(String id) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM ");
        sql.append("history");
        sql.append(" WHERE  ");
        sql.append("id");
        sql.append(" = ");
        sql.append(DatabaseUtils.sqlEscapeString(id));

        EntityCollection result = this.mDataAcceser.select(sql, new HistoryEntity());
        // Returns null when no row has this id. Otherwise it returns the first row.
        if (null == result || result.count() == 0) {
            return null;
        }
        return (HistoryEntity) result.get(0);
    }

    /**
     * Rows come back newest first by created, which updateHistory refreshes on every re-save.
     */
    public EntityCollection selectHisotryAll() {

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM ");
        sql.append("history");
        sql.append(" ORDER BY  ");
        sql.append("created");
        sql.append(" DESC");
        sql.append(";");

        return this.mDataAcceser.select(sql, new HistoryEntity());
    }

    /**
     * 履歴（DB）の生成
     * @param targetNotes
     * @param targetTags
     * @return
     */
    private HistoryEntity buildHistoryEntity(EntityCollection targetNotes, EntityCollection targetTags) {

        StringBuilder tagGuidBuffer = new StringBuilder();
        StringBuilder tagNameBuffer = new StringBuilder();

        if (targetTags != null) {

            // Tags are joined in getRowCollection order. For example, tags with guids g1 and g2
            // give "g1", then the splitter, then "g2". Because the splitter is added only once a
            // buffer is non-empty, n items get n-1 separators.
            for (Map.Entry<String, Entity> entry : targetTags.getRowCollection()) {
                TagsEntity tag = (TagsEntity) entry.getValue();

                if (tagGuidBuffer.length() > 0) {
                    tagGuidBuffer.append(Const.HISTORY_ITEM_SPLITTER);
                }

                if (tagNameBuffer.length() > 0) {
                    tagNameBuffer.append(Const.HISTORY_ITEM_SPLITTER);
                }

                tagGuidBuffer.append(tag.getGuid());
                tagNameBuffer.append(tag.getTitle());
            }
        }

        StringBuilder noteGuidBuffer = new StringBuilder();
        StringBuilder noteNameBuffer = new StringBuilder();

        // Notes are joined the same way as tags. A null collection leaves both note lists empty.
        if (targetNotes != null) {
            for (Map.Entry<String, Entity> entry : targetNotes.getRowCollection()) {
                NotesEntity note = (NotesEntity) entry.getValue();

                if (noteGuidBuffer.length() > 0) {
                    noteGuidBuffer.append(Const.HISTORY_ITEM_SPLITTER);
                }
                if (noteNameBuffer.length() > 0) {
                    noteNameBuffer.append(Const.HISTORY_ITEM_SPLITTER);
                }

                noteGuidBuffer.append(note.getGuid());
                noteNameBuffer.append(note.getTitle());
            }
        }

        HistoryEntity entity = new HistoryEntity();
        // This timestamp is overwritten again in updateHistory just before the write.
        entity.setCreated(Calendar.getInstance().getTimeInMillis());
        entity.setTag_guid_list(tagGuidBuffer.toString());
        entity.setTag_name_list(tagNameBuffer.toString());
        entity.setNote_guid_list(noteGuidBuffer.toString());
        entity.setNote_name_list(noteNameBuffer.toString());

        // The title is derived from the name lists, so it must be built after they are set.
        String title = buildAutoTitle(entity);
        entity.setTitle(title);

        return entity;
    }

    /**
     * 履歴のオートタイトル生成
     * @param entity
     * @return
     */
    private String buildAutoTitle(HistoryEntity entity) {
        String title = "";

        if (!StringUtil.isEmpty(entity.getNote_name_list())) {
            // The note part comes first and the tag part is appended right after it. Any separator
            // between them can only come from the format strings. When a name list is empty, its
            // part is skipped.
            title += mContext.getString(R.string.select_note_list, entity.getNote_name_list());
        }
        if (!StringUtil.isEmpty(entity.getTag_name_list())) {
            title += mContext.getString(R.string.select_tag_list, entity.getTag_name_list());
        }

        return title;
    }

    /**
     * 履歴の削除（DB）
     * @param entity
     * @throws Exception
     */
    public void deleteHistory(HistoryEntity entity) throws Exception {

        StringBuilder sql = new StringBuilder();
        sql.append(" DELETE FROM ");
        sql.append("history");
        sql.append(" where ");
        sql.append("id");
        sql.append("=");
        // The id is appended without quotes, so it is compared as a number literal.
        sql.append(entity.getId());
        sql.append(";");

        this.mDataAcceser.delete(sql);
    }
}
