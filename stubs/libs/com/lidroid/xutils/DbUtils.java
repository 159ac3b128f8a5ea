/*
 * Stand-in for xUtils 2's DbUtils (no registry serves xUtils 2), written from this project's
 * callers (AppDb): a small ORM over Android's SQLiteDatabase. Beans map to tables as TableInfo
 * says; every value goes into the SQL as a bound parameter. Only the members AppDb calls.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (creating it and its directory when missing) the database dbDir/dbName. When the
     * stored version differs from dbVersion, an existing database (version above 0) is handed to
     * the listener first; then the version is set to dbVersion.
     */
    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
                                 DbUpgradeListener listener) {
        File dir = new File(dbDir);
        dir.mkdirs();
        DbUtils db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // When the stored version changes and no listener is given, this stub keeps every
            // table, while xUtils 2 drops all tables of the database in that case.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        execNonQuery(TableInfo.get(entityType).createSql());
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Inserts a new row; an int or long id is assigned by SQLite and set on the bean. */
    public void save(Object entity) throws DbException {
        // This stub's save neither creates the table first nor runs in its own transaction, and it
        // sets the new id on the bean. xUtils 2's save creates the table itself, and only its
        // saveBindingId sets the id.
        insert(entity, false);
    }

    /** Saves each bean, all in one transaction. */
    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, false);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Updates every column of the row with the bean's id, or inserts when there is no such row. */
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        Object id = table.getId(entity);
        if (id == null || (table.autoIncrement && ((Number) id).longValue() == 0)) {
            insert(entity, false);
            return;
        }
        long rows;
        try (Cursor c = database.rawQuery("SELECT COUNT(*) FROM " + table.name + " WHERE " + table.idColumn + " = ?",
                new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            rows = c.getLong(0);
        } catch (SQLException e) {
            throw new DbException(e);
        }
        if (rows > 0) {
            update(entity);
        } else {
            insert(entity, true);
        }
    }

    /** Writes the named columns (all when none are named) to the row with the bean's id. */
    public void update(Object entity, String... columnNames) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        if (table.idColumn == null) {
            throw new DbException("no id column in " + table.name);
        }
        doUpdate(entity, table.idColumn + " = ?", new String[]{String.valueOf(table.getId(entity))}, columnNames);
    }

    /** Writes the named columns (all when none are named) to every row the where clause matches. */
    public void update(Object entity, WhereBuilder where, String... columnNames) throws DbException {
        doUpdate(entity, where == null ? null : where.toString(), where == null ? null : where.getArgs(), columnNames);
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            database.delete(TableInfo.get(entityType).name, where == null ? null : where.toString(),
                    where == null ? null : where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        // A table that does not exist makes this throw DbException in this stub, while xUtils 2's
        // findAll and findFirst return null for it.
        return query(selector, "");
    }

    /** The first matching bean, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public long count(Selector selector) throws DbException {
        try (Cursor c = database.rawQuery(selector.toSql("COUNT(*)"), selector.getArgs())) {
            c.moveToFirst();
            return c.getLong(0);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        List<DbModel> list = new ArrayList<>();
        try (Cursor c = database.rawQuery(selector.toSql(), selector.getArgs())) {
            while (c.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    model.add(c.getColumnName(i), c.isNull(i) ? null : c.getString(i));
                }
                list.add(model);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        TableInfo table = TableInfo.get(selector.getEntityType());
        List<T> list = new ArrayList<>();
        try (Cursor c = database.rawQuery(selector.toSql("*") + limit, selector.getArgs())) {
            while (c.moveToNext()) {
                list.add((T) table.fromCursor(c));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return list;
    }

    private void insert(Object entity, boolean withId) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        try {
            long rowId = database.insertOrThrow(table.name, null, table.toValues(entity, withId || !table.autoIncrement));
            if (table.autoIncrement && !withId) {
                table.setId(entity, rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void doUpdate(Object entity, String where, String[] args, String[] columnNames) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        try {
            database.update(table.name, table.toValues(entity, false, columnNames), where, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }
}
