// Stands in for ActiveAndroid's com.activeandroid.query.Set (the SET and WHERE parts of an Update).
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {

	private final Class<? extends Model> mType;
	private final String mSet;
	private final List<Object> mSetArgs;
	private String mWhere;
	private final List<Object> mWhereArgs = new ArrayList<>();

	Set(Class<? extends Model> type, String set, Object... args) {
		mType = type;
		mSet = set;
		mSetArgs = new ArrayList<>(Arrays.asList(args));
	}

	public Set where(String where, Object... args) {
		mWhere = where;
		mWhereArgs.clear();
		mWhereArgs.addAll(Arrays.asList(args));
		return this;
	}

	public void execute() {
		StringBuilder sql = new StringBuilder("UPDATE ").append(Cache.quote(Cache.getTableName(mType))).append(" SET ").append(mSet);
		List<Object> args = new ArrayList<>(mSetArgs);
		if (mWhere != null) {
			sql.append(" WHERE ").append(mWhere);
			args.addAll(mWhereArgs);
		}
		Object[] bind = new Object[args.size()];
		for (int i = 0; i < bind.length; i++) {
			bind[i] = Cache.toSql(args.get(i));
		}
		Cache.openDatabase(mType).execSQL(sql.toString(), bind);
	}
}
