package com.fenvolix.hvacr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolix.hvacr.utils.PTDBUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * Opens the pre-built PT database that PTDBUtil copies into the databases folder. Its tables
 * come with the file, so nothing is created or upgraded here.
 */
public class PTDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    private static PTDatabaseHelper instance;

    private PTDatabaseHelper(Context context) {
        super(context, PTDBUtil.DB_NAME, null, DATABASE_VERSION);
    }

    public static synchronized PTDatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new PTDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
