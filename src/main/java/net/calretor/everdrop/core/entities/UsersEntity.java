/*
 * Maps one row of the users table onto typed accessors. The constructor registers every column
 * with the base Entity under the COL_ keys. Each getter or setter then reads or writes the value
 * stored under its key.
 */
package net.calretor.everdrop.core.entities;

import net.calretor.framework.app.data.entity.Entity;

public class UsersEntity extends Entity {

    /**
     * Registers the seven columns in the order shown. guid is the only column added with the third
     * argument true.
     */
    public UsersEntity() {
        super(TABLE_NAME);
        super.add(COL_GUID, 1, true);
        super.add(COL_USER_ID, 0);
        super.add(COL_USER_NAME, 0);
        super.add(COL_SHARDID, 0);
        super.add(COL_CREATED, 6);
        super.add(COL_UPDATED, 6);
        super.add(COL_POINT, 1);
    }

    /**
     * Returns a fresh, empty UsersEntity, so code holding only an Entity can create another row of
     * the same table.
     */
    @Override
    public Entity getInstance () {
        return new UsersEntity();
    }

    /* Table Name */
    public final static String TABLE_NAME = "users";

    /* Column Keys */
    public final static String COL_GUID = "guid";
    public final static String COL_USER_ID = "user_id";
    public final static String COL_USER_NAME = "user_name";
    public final static String COL_SHARDID = "shardId";
    public final static String COL_CREATED = "created";
    public final static String COL_UPDATED = "updated";
    public final static String COL_POINT = "point";

    public Integer getGuid () {
        return getIntValue(COL_GUID);
    }

    /**
     * Unboxes guid before storing it, so a null argument throws NullPointerException; setPoint
     * does the same.
     */
    public void setGuid (Integer guid) {
        setValue(COL_GUID, guid.intValue());
    }

    public String getUser_id () {
        return getValue(COL_USER_ID);
    }

    public void setUser_id (String user_id) {
        setValue(COL_USER_ID, user_id);
    }

    public String getUser_name () {
        return getValue(COL_USER_NAME);
    }

    public void setUser_name (String user_name) {
        setValue(COL_USER_NAME, user_name);
    }

    public String getShardId () {
        return getValue(COL_SHARDID);
    }

    public void setShardId (String shardId) {
        setValue(COL_SHARDID, shardId);
    }

    /**
     * created and updated are read back as Long through getLongValue, unlike the String columns
     * user_id, user_name and shardId.
     */
    public Long getCreated () {
        return getLongValue(COL_CREATED);
    }

    public void setCreated (Long created) {
        setValue(COL_CREATED, created);
    }

    public Long getUpdated () {
        return getLongValue(COL_UPDATED);
    }

    public void setUpdated (Long updated) {
        setValue(COL_UPDATED, updated);
    }

    public Integer getPoint () {
        return getIntValue(COL_POINT);
    }

    public void setPoint (Integer point) {
        setValue(COL_POINT, point.intValue());
    }

}
