// Stands in for ActiveAndroid's com.activeandroid.query.Delete (DELETE FROM a model's table).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
