/*
 * Base for data-access classes that turn an Entity into SQL text and hand it to a DBAccessHelper
 * supplied by the subclass. insert and update write only the columns whose value is non-null.
 * delete and update pick the row by the entity's primary-key column, and the select methods pass
 * the entity to the helper along with the query. Values are rendered through
 * EntityColumn.getSqlParam, while table and column names go in as given.
 */
package net.calretor.framework.app.data.dao;

import android.content.Context;

import java.util.Map;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.app.data.entity.EntityColumn;
import net.calretor.framework.io.db.DBAccessHelper;

public abstract class DataAccessBase {

	
    /**
     * DBAccessHelper
     */
    protected DBAccessHelper _db = null;
    
    protected Context _context = null;

    /**
     * Constructor
     * 
     * @param context
     *            Activity Context
     */
    public DataAccessBase(Context context) {
        // _context is assigned first so getDbHelperInstance can already read it.
        _context = context;
        // getDbHelperInstance runs here, before the subclass constructor body, so an
        // implementation must not rely on fields the subclass sets in its own constructor.
        _db = getDbHelperInstance();
    }
	
    protected abstract DBAccessHelper getDbHelperInstance();

    // ///////////////////////////////////////////////////////////////////////////
    // Insert System
    // ///////////////////////////////////////////////////////////////////////////
    
    
   
    /**
     * Insert Data.
     * 
     * @param dao
     *            INSERT COLUMNS
     * 
     */
    protected void insert(Entity dao) throws Exception{
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();

        // Names and values are collected in one loop, so they stay paired in the map's iteration
        // order; for example name "Bo" (string) and age "3" (integer), with id null, give the
        // lists name,age and 'Bo',3.
        for (Map.Entry<String, EntityColumn> entry : dao.getColumns()) {

            EntityColumn col = entry.getValue();

            if (col.getValue() != null) {
                if (columns.length() > 0) {
                    columns.append(",");
                    values.append(",");
                }

                columns.append(col.getName());
                values.append(col.getSqlParam());
            }
        }

        // With every value null there is nothing to insert, so no statement reaches the helper.
        if (columns.length() == 0) {
            return;
        }

        // create insert sql
        StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO ");
        sql.append(dao.getTableName());
        sql.append(" ( ");
        sql.append(columns.toString());
        sql.append(" ) ");
        sql.append(" VALUES ");
        sql.append(" ( ");
        sql.append(values.toString());
        sql.append(" ) ");
        
        _db.insert(sql);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Delete System
    // ///////////////////////////////////////////////////////////////////////////
    
    
    /**
     * Delete ALL Records.
     * 
     * @param dao
     *            DELETE information
     * 
     */
    public void deleteAll(Entity dao) throws Exception {

        StringBuilder sql = new StringBuilder();

        // No WHERE clause, so every row of the table goes.
        sql.append(" DELETE FROM ");
        sql.append(dao.getTableName());
        sql.append(";");

        _db.delete(sql);

    }
    
    
    /**
     * Delete Record
     * 
     * The record is matched by its primary key column; without a key
     * column every row of the table is deleted.
     * 
     * @param dao
     *            DELETE information
     * 
     */
    public void delete(Entity dao) throws Exception {
        StringBuilder sql = new StringBuilder();

        sql.append(" DELETE FROM ");
        sql.append(dao.getTableName());

        // add primary key
        EntityColumn keyCol = dao.getKeyColumn();
        if (keyCol != null) {
            sql.append(" WHERE ");
            sql.append(keyCol.getName());
            sql.append("=");
            sql.append(keyCol.getSqlParam());
        }
        sql.append(";");

        _db.delete(sql);

    }

    /**
     * query is the text after FROM, e.g. "items WHERE done=1" becomes SELECT COUNT(*) FROM items
     * WHERE done=1.
     */
    protected int selectCount(String query) {

        StringBuilder sqlSelect = new StringBuilder();
        sqlSelect.append("SELECT COUNT(*) FROM ");
        sqlSelect.append(query);

        return _db.selectCount(sqlSelect);
    }
    
    
    /**
     * Update
     * 
     * 
     * @param dao
     *            UPDATE information
     * 
     */
    protected void update(Entity dao) throws Exception {

        StringBuilder columns = new StringBuilder();

        // As in insert, null-valued columns are left out of SET, so they keep their stored value;
        // the key column is also written when it has a value.
        for (Map.Entry<String, EntityColumn> entry : dao.getColumns()) {
            EntityColumn col = entry.getValue();
            if (col.getValue() != null) {
                if (columns.length() > 0) {
                    columns.append(",");
                }
                columns.append(col.getName());
                columns.append("=");
                columns.append(col.getSqlParam());
            }
        }

        // create update sql
        StringBuilder sql = new StringBuilder();

        sql.append("UPDATE ");
        sql.append(dao.getTableName());
        sql.append(" SET ");
        sql.append(columns.toString());

        // add primary key
        EntityColumn keyCol = dao.getKeyColumn();
        // Without a key column the statement has no WHERE and applies to every row.
        if (keyCol != null) {
            sql.append(" WHERE ");
            sql.append(keyCol.getName());
            sql.append("=");
            sql.append(keyCol.getSqlParam());
        }

        _db.update(sql);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Select System
    // ///////////////////////////////////////////////////////////////////////////
    
    
    /**
     * Select ALL Records
     * 
     * @param dao
     *            reflection class
     * @return Records
     */
    protected EntityCollection selectAll(Entity dao) throws Exception {
        StringBuilder sqlSelect = new StringBuilder();
        sqlSelect.append(" SELECT * FROM ");
        sqlSelect.append(dao.getTableName());
        sqlSelect.append(";");

        // The entity is passed along with the SQL, and the helper's rows come back as an
        // EntityCollection.
        return _db.select(sqlSelect, dao);
    }
    
    
    
    
    
    /**
     * Select ALL Records 
     *  order by  Desc mode
     * 
     * @param dao
     *            reflection class
     * @return Records
     */
    public EntityCollection selectAllOrder(Entity dao, String orderCol) {
        // Omitting the direction means descending.
        return selectAllOrder(dao, orderCol, false);
    }
    
    
    /**
     * Select ALL Records order by
     * 
     * @param dao reflection class
     * @return Records
     */
    public EntityCollection selectAllOrder(Entity dao, String orderCol,
            boolean asc) {


        StringBuilder sqlSelect = new StringBuilder();
        sqlSelect.append(" SELECT * FROM ");
        sqlSelect.append(dao.getTableName());

        sqlSelect.append(" ORDER BY  ");
        sqlSelect.append(orderCol);
        // Ascending adds nothing, since ascending is SQL's default order; asc false appends DESC.
        if (!asc) {
            sqlSelect.append(" DESC  ");
        }
        sqlSelect.append(";");

        return _db.select(sqlSelect, dao);
    }
	
    
    

	
	
}
