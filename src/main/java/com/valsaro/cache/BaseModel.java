/*
 * Gives every entity an id stored in column "id"; addDao finds it by walking superclasses.
 */
package com.valsaro.cache;

import com.valsaro.annotation.DbColumn;

public abstract class BaseModel {

	@DbColumn(columnName = "id")
	protected long id;

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}
}
