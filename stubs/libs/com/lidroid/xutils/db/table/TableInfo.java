/*
 * Part of the xUtils 2 stand-in (no registry serves xUtils 2): how a bean maps to its table. Every
 * non-static field of a simple type (numbers, boolean, String, byte[]) in the class and its
 * superclasses is a column, named by @Column or by the field, unless it is @Transient. The @Id
 * field (else a field named "id") is the primary key; an int or long key is AUTOINCREMENT.
 */
package com.lidroid.xutils.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> CACHE = new HashMap<>();

    public final String name;
    public final String idColumn;
    public final boolean autoIncrement;
    private final Class<?> type;
    private final Field id;
    /** The stored fields other than the id, by column name; a subclass field hides its parent's. */
    private final Map<String, Field> columns = new LinkedHashMap<>();

    public static synchronized TableInfo get(Class<?> type) {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    private TableInfo(Class<?> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        Field idField = null;
        String idName = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                Column column = f.getAnnotation(Column.class);
                String columnName = column != null ? column.column() : f.getName();
                if (idField == null && f.isAnnotationPresent(Id.class)) {
                    idField = f;
                    idName = columnName;
                } else if (!columns.containsKey(columnName)) {
                    columns.put(columnName, f);
                }
            }
        }
        // Without @Id this stub takes only a field named "id" as the key, while xUtils 2 also
        // accepts one named "_id".
        if (idField == null && columns.containsKey("id")) {
            idName = "id";
            idField = columns.remove("id");
        }
        id = idField;
        idColumn = idName;
        Class<?> idType = idField == null ? null : idField.getType();
        autoIncrement = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        // A java.util.Date field gets null here, so this stub silently leaves it out of the table,
        // while xUtils 2 stores Date fields through its column converters.
        return null;
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        if (id != null) {
            sql.append(idColumn).append(autoIncrement ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
        }
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(sql.charAt(sql.length() - 1) == '(' ? "" : ", ")
                    .append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
        }
        return sql.append(')').toString();
    }

    public Object getId(Object entity) throws DbException {
        return id == null ? null : read(id, entity);
    }

    public void setId(Object entity, long rowId) throws DbException {
        try {
            Class<?> t = id.getType();
            id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** The named columns of entity (all but the id when none are named), with the id when withId. */
    public ContentValues toValues(Object entity, boolean withId, String... columnNames) throws DbException {
        ContentValues values = new ContentValues();
        if (withId && id != null) {
            put(values, idColumn, read(id, entity));
        }
        if (columnNames == null || columnNames.length == 0) {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                put(values, e.getKey(), read(e.getValue(), entity));
            }
        } else {
            for (String columnName : columnNames) {
                Field f = columns.get(columnName);
                if (f == null) {
                    throw new DbException("no column " + columnName + " in " + name);
                }
                put(values, columnName, read(f, entity));
            }
        }
        return values;
    }

    /** A new bean filled from the cursor's current row; columns the bean lacks are skipped. */
    public Object fromCursor(Cursor cursor) throws DbException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                Field f = columnName.equals(idColumn) ? id : columns.get(columnName);
                if (f == null || (cursor.isNull(i) && f.getType().isPrimitive())) {
                    continue;
                }
                f.set(entity, cursor.isNull(i) ? null : value(cursor, i, f.getType()));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static Object read(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof String) {
            values.put(column, (String) v);
        } else if (v instanceof byte[]) {
            values.put(column, (byte[]) v);
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(column, ((Number) v).doubleValue());
        } else {
            values.put(column, ((Number) v).longValue());
        }
    }

    private static Object value(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(i);
        }
        if (t == byte[].class) {
            return cursor.getBlob(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getLong(i) != 0;
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        }
        long v = cursor.getLong(i);
        if (t == int.class || t == Integer.class) {
            return (int) v;
        }
        if (t == short.class || t == Short.class) {
            return (short) v;
        }
        if (t == byte.class || t == Byte.class) {
            return (byte) v;
        }
        return v;
    }
}
