package com.fenvolix.hvacr.db.dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Table access for one model class of the app's database.
 */
public interface BaseDao<T, ID> {

    int save(T t) throws SQLException;

    int update(T t) throws SQLException;

    int delete(T t) throws SQLException;

    List<T> queryAll() throws SQLException;
}
