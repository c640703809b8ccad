// Stands in for ActiveAndroid's com.activeandroid.query.From (the table, where clause and order of a Select or Delete).
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {

	private final Class<? extends Model> mType;
	private final boolean mSelect;
	private final StringBuilder mWhere = new StringBuilder();
	private final List<Object> mArgs = new ArrayList<>();
	private String mOrderBy;

	From(Class<? extends Model> type, boolean select) {
		mType = type;
		mSelect = select;
	}

	public From where(String clause, Object... args) {
		if (mWhere.length() > 0) {
			mWhere.append(" AND ");
		}
		mWhere.append('(').append(clause).append(')');
		mArgs.addAll(Arrays.asList(args));
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	private String toSql(String limit) {
		StringBuilder sql = new StringBuilder(mSelect ? "SELECT * FROM " : "DELETE FROM ").append(Cache.quote(Cache.getTableName(mType)));
		if (mWhere.length() > 0) {
			sql.append(" WHERE ").append(mWhere);
		}
		if (mOrderBy != null) {
			sql.append(" ORDER BY ").append(mOrderBy);
		}
		if (limit != null) {
			sql.append(" LIMIT ").append(limit);
		}
		return sql.toString();
	}

	/** The rows of a Select (null for a Delete, which removes them). */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		SQLiteDatabase db = Cache.openDatabase(mType);
		if (!mSelect) {
			Object[] args = new Object[mArgs.size()];
			for (int i = 0; i < args.length; i++) {
				args[i] = Cache.toSql(mArgs.get(i));
			}
			db.execSQL(toSql(null), args);
			return null;
		}
		return (List<T>) query(db, null);
	}

	@SuppressWarnings("unchecked")
	public <T extends Model> T executeSingle() {
		List<? extends Model> rows = query(Cache.openDatabase(mType), "1");
		return rows.isEmpty() ? null : (T) rows.get(0);
	}

	/**
	 * Each row becomes a new object through Cache.load, so two queries for the same Id give two
	 * separate instances here. ActiveAndroid hands back the instance it keeps in its entity cache.
	 */
	private List<? extends Model> query(SQLiteDatabase db, String limit) {
		List<Model> rows = new ArrayList<>();
		Cursor cursor = db.rawQuery(toSql(limit), Cache.toArgs(mArgs));
		try {
			while (cursor.moveToNext()) {
				rows.add(Cache.load(mType, cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
