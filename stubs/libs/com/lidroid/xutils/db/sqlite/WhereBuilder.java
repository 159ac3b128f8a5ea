/*
 * Stand-in for xUtils 2's WhereBuilder (no registry serves xUtils 2): a WHERE clause of
 * "column op ?" terms joined by AND, whose values are bound as parameters. A null value turns
 * "=" into IS NULL and "!=" / "<>" into IS NOT NULL.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append(columnName);
        if (value == null) {
            sql.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    /** The clause, with a "?" for each value. */
    @Override
    public String toString() {
        return sql.toString();
    }

    /** The values, in the order of their "?". */
    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
