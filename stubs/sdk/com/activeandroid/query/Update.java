// Stands in for ActiveAndroid's com.activeandroid.query.Update (UPDATE a model's table).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {

	private final Class<? extends Model> mType;

	public Update(Class<? extends Model> type) {
		mType = type;
	}

	public Set set(String set, Object... args) {
		return new Set(mType, set, args);
	}
}
