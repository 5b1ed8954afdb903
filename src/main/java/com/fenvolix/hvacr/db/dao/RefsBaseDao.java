package com.fenvolix.hvacr.db.dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Read access to a table of the pre-built PT database.
 */
public interface RefsBaseDao<T, ID> {

    List<T> queryAll() throws SQLException;

    /**
     * Rows whose columns equal every value of fieldValues (column name to value).
     */
    List<T> query(Map<String, Object> fieldValues) throws SQLException;
}
