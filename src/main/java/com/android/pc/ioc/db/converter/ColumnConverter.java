/*
 * Maps one field type to a SQLite column: it reads values from a Cursor or a string, converts them
 * back for storage, and reports the column type.
 */
package com.android.pc.ioc.db.converter;

import android.database.Cursor;

import com.android.pc.ioc.db.sqlite.ColumnDbType;

public interface ColumnConverter<T> {

	T getFieldValue(Cursor cursor, int index);

	T getFieldValue(String fieldStringValue);

	Object fieldValue2ColumnValue(T fieldValue);

	ColumnDbType getColumnDbType();
}
