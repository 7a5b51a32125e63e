package com.android.pc.ioc.db.sqlite;

/**
 * SQLite column types; the constant's name is the SQL type name.
 */
public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
