// Stands in for ActiveAndroid's com.activeandroid.Cache: the database file and the table mapping of the models.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Cache {

	public static final String DATABASE_NAME = "Application.db";

	private static SQLiteOpenHelper sHelper;
	private static final Set<Class<?>> sTables = ConcurrentHashMap.newKeySet();
	private static final Map<Class<?>, List<Field>> sColumns = new ConcurrentHashMap<>();

	private Cache() {
	}

	static synchronized void initialize(Context context) {
		if (sHelper != null) {
			sHelper.close();
		}
		sTables.clear();
		// The helper has a fixed version of 1 and empty onCreate and onUpgrade, so no table is
		// made when the file is created and no migration ever runs. Tables come only from
		// openDatabase(Class) on each model's first use. ActiveAndroid's own helper creates every
		// model's table when the database is created and runs its upgrade scripts when the version
		// rises.
		sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static SQLiteDatabase openDatabase() {
		SQLiteOpenHelper helper;
		synchronized (Cache.class) {
			helper = sHelper;
		}
		if (helper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
		}
		return helper.getWritableDatabase();
	}

	/** The database, with the table of the given model created on first use. */
	public static SQLiteDatabase openDatabase(Class<? extends Model> type) {
		SQLiteDatabase db = openDatabase();
		if (!sTables.contains(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(getTableName(type)))
					.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : getColumns(type)) {
				sql.append(", ").append(quote(columnName(f))).append(' ').append(sqlType(f.getType()));
			}
			db.execSQL(sql.append(')').toString());
			sTables.add(type);
		}
		return db;
	}

	public static String getTableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	public static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	static List<Field> getColumns(Class<?> type) {
		List<Field> fields = sColumns.get(type);
		if (fields == null) {
			fields = new ArrayList<>();
			for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						fields.add(f);
					}
				}
			}
			sColumns.put(type, fields);
		}
		return fields;
	}

	private static String columnName(Field f) {
		return f.getAnnotation(Column.class).name();
	}

	private static String sqlType(Class<?> t) {
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class) {
			return "INTEGER";
		}
		return "TEXT";
	}

	/** A value as it is stored (and bound): booleans as 1/0, numbers as numbers, the rest as text. */
	public static Object toSql(Object v) {
		if (v == null || v instanceof Number) {
			return v;
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? 1 : 0;
		}
		return v.toString();
	}

	public static String[] toArgs(List<Object> args) {
		String[] out = new String[args.size()];
		for (int i = 0; i < out.length; i++) {
			Object v = toSql(args.get(i));
			out[i] = v == null ? null : v.toString();
		}
		return out;
	}

	static ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : getColumns(model.getClass())) {
				Object v = toSql(f.get(model));
				String name = columnName(f);
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof Double || v instanceof Float) {
					values.put(name, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(name, ((Number) v).longValue());
				} else {
					values.put(name, (String) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** A new instance of the model filled from the cursor's current row. */
	public static <T extends Model> T load(Class<T> type, Cursor cursor) {
		try {
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			T model = ctor.newInstance();
			model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
			for (Field f : getColumns(type)) {
				int i = cursor.getColumnIndex(columnName(f));
				if (i < 0 || cursor.isNull(i)) {
					if (!f.getType().isPrimitive()) {
						f.set(model, null);
					}
					continue;
				}
				// Only strings, numbers and booleans are read back here. A field of any other
				// type, such as an enum or a Model reference, keeps what the constructor gave it.
				// ActiveAndroid restores enums and loads a referenced model by its stored Id.
				Class<?> t = f.getType();
				if (t == String.class) {
					f.set(model, cursor.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(model, cursor.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(model, cursor.getLong(i));
				} else if (t == double.class || t == Double.class) {
					f.set(model, cursor.getDouble(i));
				} else if (t == float.class || t == Float.class) {
					f.set(model, cursor.getFloat(i));
				} else if (t == short.class || t == Short.class) {
					f.set(model, cursor.getShort(i));
				} else if (t == byte.class || t == Byte.class) {
					f.set(model, (byte) cursor.getInt(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(model, cursor.getInt(i) != 0);
				}
			}
			return model;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot load " + type.getName(), e);
		}
	}
}
