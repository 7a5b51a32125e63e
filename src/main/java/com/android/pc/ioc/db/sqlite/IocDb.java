/*
 * Saves, lists and deletes objects in one private SQLite file through reflection. Each public
 * method opens the database lazily with open(), then table() to make sure the class's table
 * exists, then columns() to find the stored fields. All three public methods are synchronized on
 * the instance, so the lazily opened handle and the set of created tables are shared without
 * overlapping calls. Column order comes from getDeclaredFields and is used consistently within
 * each call.
 */
package com.android.pc.ioc.db.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.pc.ioc.db.annotation.Column;
import com.android.pc.ioc.db.annotation.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores objects in SQLite, one table per class (named after the class), one column per {@link Column}
 * or {@link Id} field of type int or String (named after the field). Tables are created when first used.
 */
public class IocDb {

    private final Context context;
    /**
     * Simple names of tables whose CREATE statement already ran in this instance, so later calls
     * skip the SQL; classes with the same simple name share one entry and one table.
     */
    private final Set<String> tables = new HashSet<String>();
    /**
     * Opened on first use by open() and then kept open for the life of this object.
     */
    private SQLiteDatabase db;

    public IocDb(Context context) {
        this.context = context;
    }

    /** Inserts every row in one transaction; a row whose id is stored already replaces it. */
    public synchronized void saveAll(List<?> list) {
        // Returns before opening the database, so an empty save never creates the file.
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = open();
        // All rows commit together; if anything throws before setTransactionSuccessful,
        // endTransaction rolls back every row of this call.
        db.beginTransaction();
        try {
            for (Object o : list) {
                String table = table(db, o.getClass());
                ContentValues values = new ContentValues();
                for (Field f : columns(o.getClass())) {
                    // columns() only admits int and String fields, so anything that is not int
                    // here is a String, and a null String is stored as NULL.
                    if (f.getType() == int.class) {
                        values.put(f.getName(), f.getInt(o));
                    } else {
                        values.put(f.getName(), (String) f.get(o));
                    }
                }
                // With CONFLICT_REPLACE, a row whose id collides with the UNIQUE id column deletes
                // the old row and is inserted afresh, so it sorts after the rows saved before it
                // in findAll.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            // Reaching endTransaction without setTransactionSuccessful discards the whole batch.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll(Class<?> type) {
        SQLiteDatabase db = open();
        // A null where clause deletes every row; the table itself stays, and is created first if
        // it was missing.
        db.delete(table(db, type), null, null);
    }

    /** All rows in insertion order; an empty list when there are none. */
    public synchronized <T> List<T> findAll(Class<T> type) {
        SQLiteDatabase db = open();
        // names[i] and columns.get(i) share an index, so cursor column i is written back into
        // field i.
        List<Field> columns = columns(type);
        String[] names = new String[columns.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = columns.get(i).getName();
        }
        List<T> result = new ArrayList<T>();
        // Ordering by rowid gives insertion order, because the id column is UNIQUE rather than the
        // rowid alias.
        Cursor cursor = db.query(table(db, type), names, null, null, null, null, "rowid");
        try {
            // Needs a no-argument constructor; setAccessible lets it be private.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (int i = 0; i < names.length; i++) {
                    Field f = columns.get(i);
                    if (f.getType() == int.class) {
                        f.setInt(row, cursor.getInt(i));
                    } else {
                        f.set(row, cursor.getString(i));
                    }
                }
                result.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private SQLiteDatabase open() {
        if (db == null) {
            // One file, "ioc.db", in the app's private storage holds the tables of every stored
            // class.
            db = context.openOrCreateDatabase("ioc.db", Context.MODE_PRIVATE, null);
        }
        return db;
    }

    /** The class's table name, creating the table if it is missing. */
    private String table(SQLiteDatabase db, Class<?> type) {
        String name = type.getSimpleName();
        if (!tables.contains(name)) {
            // Names are double-quoted, so a class or field name that is an SQL keyword still works
            // as an identifier.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            List<Field> columns = columns(type);
            for (int i = 0; i < columns.size(); i++) {
                Field f = columns.get(i);
                // For a class Note with an @Id int id and a @Column String title, this builds
                // CREATE TABLE IF NOT EXISTS "Note" ("id" INTEGER NOT NULL UNIQUE, "title" TEXT),
                // with columns in getDeclaredFields order.
                ColumnDbType dbType = f.getType() == int.class ? ColumnDbType.INTEGER : ColumnDbType.TEXT;
                sql.append(i > 0 ? ", \"" : "\"").append(f.getName()).append("\" ").append(dbType.name());
                // UNIQUE rather than PRIMARY KEY keeps rowid apart from the id, so rowid follows insertion order.
                if (f.isAnnotationPresent(Id.class)) {
                    sql.append(" NOT NULL UNIQUE");
                }
            }
            db.execSQL(sql.append(")").toString());
            // Recorded only after execSQL succeeds, so a failed create is attempted again on the
            // next call.
            tables.add(name);
        }
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            boolean stored = f.isAnnotationPresent(Column.class) || f.isAnnotationPresent(Id.class);
            // Static fields and annotated fields of any other type are skipped without notice.
            if (stored && !Modifier.isStatic(f.getModifiers())
                    && (f.getType() == int.class || f.getType() == String.class)) {
                f.setAccessible(true);
                columns.add(f);
            }
        }
        return columns;
    }
}
