package com.fenvolix.hvacr.db.dao;

import android.content.Context;

import com.fenvolix.hvacr.db.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * ORMLite implementation of BaseDao over the app's database (DatabaseHelper).
 */
public class BaseDaoImpl<T, ID> implements BaseDao<T, ID> {
    private final Context context;
    private final Class<T> clazz;

    public BaseDaoImpl(Context context, Class<T> clazz) {
        this.context = context;
        this.clazz = clazz;
    }

    private Dao<T, ID> getDao() throws SQLException {
        return DatabaseHelper.getHelper(context).getDao(clazz);
    }

    /**
     * Inserts a new row. The generated id is written back into t.
     */
    @Override
    public int save(T t) throws SQLException {
        return getDao().create(t);
    }

    /**
     * Updates the row with t's id.
     */
    @Override
    public int update(T t) throws SQLException {
        return getDao().update(t);
    }

    /**
     * Deletes the row with t's id.
     */
    @Override
    public int delete(T t) throws SQLException {
        return getDao().delete(t);
    }

    @Override
    public List<T> queryAll() throws SQLException {
        return getDao().queryForAll();
    }
}
