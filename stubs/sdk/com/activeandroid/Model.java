// Stands in for ActiveAndroid's com.activeandroid.Model (a row of a table, saved and deleted by its Id).
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

	Long mId;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	/** Inserts the row, or updates it when it has an Id (inserting it again if it is gone); returns the Id. */
	public final Long save() {
		SQLiteDatabase db = Cache.openDatabase(getClass());
		String table = Cache.getTableName(getClass());
		ContentValues values = Cache.toValues(this);
		if (mId != null && db.update(Cache.quote(table), values, "Id = ?", new String[]{mId.toString()}) > 0) {
			return mId;
		}
		if (mId != null) {
			values.put("Id", mId);
		}
		mId = db.insertOrThrow(Cache.quote(table), null, values);
		return mId;
	}

	public final void delete() {
		if (mId != null) {
			Cache.openDatabase(getClass()).delete(Cache.quote(Cache.getTableName(getClass())), "Id = ?", new String[]{mId.toString()});
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Model && mId != null) {
			Model other = (Model) obj;
			return mId.equals(other.mId) && Cache.getTableName(getClass()).equals(Cache.getTableName(other.getClass()));
		}
		return this == obj;
	}

	@Override
	public int hashCode() {
		return mId == null ? super.hashCode() : 31 * Cache.getTableName(getClass()).hashCode() + mId.hashCode();
	}
}
