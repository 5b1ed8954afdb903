/*
 * Opens the app's SQLite database through ORMLite as one lazily created helper shared across the
 * process. getHelper builds the instance on its first call and returns the same one afterwards.
 * The open-helper base class calls onCreate the first time the database file is opened, and
 * onCreate builds the device and work-record tables from their annotated model classes.
 */
package com.fenvolix.hvacr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.model.WorkInfoModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's own database: saved devices ("bluetooth") and work records. One instance is shared
 * by every BaseDaoImpl.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "hvacr.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Built on the application context, so holding it does not keep an activity alive.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        // The method is synchronized on the class, so two threads that call it at once still end
        // up with a single instance.
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves an existing table untouched. Both calls share one try,
            // so if the first fails, the second is skipped and the error is only logged.
            TableUtils.createTableIfNotExists(connectionSource, BlueToothModel.class);
            TableUtils.createTableIfNotExists(connectionSource, WorkInfoModel.class);
        } catch (SQLException e) {
            Log.e(TAG, "create tables failed", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
