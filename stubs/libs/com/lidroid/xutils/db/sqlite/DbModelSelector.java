/*
 * Stand-in for xUtils 2's DbModelSelector (no registry serves xUtils 2): a SELECT of some columns
 * of a bean's table, read by DbUtils.findDbModelAll into DbModel rows.
 */
package com.lidroid.xutils.db.sqlite;

import android.text.TextUtils;

public class DbModelSelector {
    private final Selector selector;
    private String columns = "*";

    private DbModelSelector(Class<?> entityType) {
        this.selector = Selector.from(entityType);
    }

    public static DbModelSelector from(Class<?> entityType) {
        return new DbModelSelector(entityType);
    }

    public DbModelSelector select(String... columnNames) {
        columns = TextUtils.join(", ", columnNames);
        return this;
    }

    public DbModelSelector where(WhereBuilder whereBuilder) {
        selector.where(whereBuilder);
        return this;
    }

    public String toSql() {
        return selector.toSql(columns);
    }

    public String[] getArgs() {
        return selector.getArgs();
    }
}
