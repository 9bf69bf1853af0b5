/*
 * Stand-in for LitePal's DataSupport: a small replacement for the LitePal ORM's calls this app
 * makes, over Android's SQLite. One database file, a table per class (named as the class), an
 * "id" key column and a column per field (named as the field). Conditions are an SQL where
 * clause followed by the values of its "?" marks.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.LitePalApplication;

public class DataSupport {

	private static final String DATABASE_NAME = "litepal.db";

	private static SQLiteOpenHelper helper;
	private static Context helperContext;

	/**
	 * Inserts this object's field values as a new row of its class's table.
	 */
	public synchronized boolean save() {
		Class<?> modelClass = getClass();
		SQLiteDatabase db = table(modelClass);
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(modelClass)) {
				Class<?> type = field.getType();
				String name = field.getName();
				if (type == int.class) {
					values.put(name, field.getInt(this));
				} else if (type == boolean.class) {
					values.put(name, field.getBoolean(this) ? 1 : 0);
				} else {
					values.put(name, (String) field.get(this));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return db.insert(modelClass.getSimpleName(), null, values) != -1;
	}

	/**
	 * conditions[0] is the where clause, the rest the values of its "?" marks; find runs it.
	 */
	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	/**
	 * All stored objects of the class, in the order they were saved.
	 */
	public static <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, new String[0]);
	}

	/**
	 * Deletes the rows that meet the conditions (all rows without conditions); returns how many.
	 */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		SQLiteDatabase db = table(modelClass);
		return db.delete(modelClass.getSimpleName(), whereClause(conditions), whereArgs(conditions));
	}

	/**
	 * Sets the values on the rows that meet the conditions (all rows without conditions); returns
	 * how many.
	 */
	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		SQLiteDatabase db = table(modelClass);
		return db.update(modelClass.getSimpleName(), values, whereClause(conditions), whereArgs(conditions));
	}

	static <T> List<T> query(Class<T> modelClass, String[] conditions) {
		SQLiteDatabase db = table(modelClass);
		List<Field> fields = fields(modelClass);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(modelClass.getSimpleName(), null, whereClause(conditions), whereArgs(conditions), null, null, "id");
		try {
			Constructor<T> constructor = modelClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T object = constructor.newInstance();
				for (Field field : fields) {
					int column = cursor.getColumnIndex(field.getName());
					if (cursor.isNull(column)) {
						continue;
					}
					Class<?> type = field.getType();
					if (type == int.class) {
						field.setInt(object, cursor.getInt(column));
					} else if (type == boolean.class) {
						field.setBoolean(object, cursor.getInt(column) != 0);
					} else {
						field.set(object, cursor.getString(column));
					}
				}
				list.add(object);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String whereClause(String[] conditions) {
		return conditions.length > 0 ? conditions[0] : null;
	}

	private static String[] whereArgs(String[] conditions) {
		return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
	}

	/**
	 * The stored fields of the class: its own and its superclasses' up to DataSupport, neither
	 * static nor transient, of an int, boolean or String type. Made accessible.
	 */
	private static List<Field> fields(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
					continue;
				}
				if (columnType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String columnType(Class<?> type) {
		if (type == int.class || type == boolean.class) {
			return "INTEGER";
		}
		if (type == String.class) {
			return "TEXT";
		}
		return null;
	}

	/**
	 * The database, with the class's table made if it is not there yet.
	 */
	private static SQLiteDatabase table(Class<?> modelClass) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : fields(modelClass)) {
			sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
		}
		sql.append(')');
		SQLiteDatabase db = database();
		db.execSQL(sql.toString());
		return db;
	}

	/**
	 * The database file opened from LitePalApplication's context; opened again when that context
	 * changes.
	 */
	private static synchronized SQLiteDatabase database() {
		Context context = LitePalApplication.getContext();
		if (helper == null || helperContext != context) {
			helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
			helperContext = context;
		}
		return helper.getWritableDatabase();
	}
}
