/*
 * Stand-in for xUtils 2's DbModel (no registry serves xUtils 2): one row of a DbModelSelector
 * query, column name to value.
 */
package com.lidroid.xutils.db.table;

import java.util.HashMap;
import java.util.Map;

public class DbModel {
    private final Map<String, String> values = new HashMap<>();

    public void add(String columnName, String value) {
        values.put(columnName, value);
    }

    /** 0 when the column is NULL or was not selected. */
    public int getInt(String columnName) {
        String value = values.get(columnName);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
