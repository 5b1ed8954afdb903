/*
 * Reads rows of one model class from the PT database. Each call fetches the class's ORMLite Dao
 * from the shared PTDatabaseHelper and runs the query on it, and nothing here writes.
 */
package com.fenvolix.hvacr.db.dao;

import android.content.Context;

import com.fenvolix.hvacr.db.PTDatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * ORMLite implementation of RefsBaseDao over the PT database copied by PTDBUtil.
 */
public class RefsBaseDaoImpl<T, ID> implements RefsBaseDao<T, ID> {
    private final Context context;
    private final Class<T> clazz;

    public RefsBaseDaoImpl(Context context, Class<T> clazz) {
        this.context = context;
        this.clazz = clazz;
    }

    /**
     * The Dao is looked up again on every call instead of being kept in a field, so this class
     * holds only the context and the class.
     */
    private Dao<T, ID> getDao() throws SQLException {
        return PTDatabaseHelper.getHelper(context).getDao(clazz);
    }

    @Override
    public List<T> queryAll() throws SQLException {
        return getDao().queryForAll();
    }

    /**
     * The values are bound as query arguments.
     */
    @Override
    public List<T> query(Map<String, Object> fieldValues) throws SQLException {
        return getDao().queryForFieldValuesArgs(fieldValues);
    }
}
