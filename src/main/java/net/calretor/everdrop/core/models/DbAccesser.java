/*
 * Opens the local SQLite database ev2.db at schema version 1 and builds its tables on first
 * creation by running the script at sql/create.
 */
package net.calretor.everdrop.core.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import net.calretor.framework.io.LogWriter;
import net.calretor.framework.io.db.DBAccessHelper;

public class DbAccesser extends DBAccessHelper {

    static String _dbName = "ev2.db";

    public DbAccesser(Context context) {
        super(context, _dbName, 1);
    }

    @Override
    public void onCreate (SQLiteDatabase db) {
        // An IOException while reading the script is logged, not rethrown, so onCreate still
        // returns normally.
        try {
            super.execSql(db,"sql/create");
        } catch (IOException e) {
            LogWriter.error(e);
        }
    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
