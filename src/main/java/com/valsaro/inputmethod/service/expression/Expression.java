/*
 * Models one stored row of common_expression, holding the fields CommonExpressionParser fills plus
 * display state that is kept only in memory.
 */
package com.valsaro.inputmethod.service.expression;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

import java.util.List;

@DbTable(name = "common_expression")
public class Expression extends BaseModel {
	@DbColumn(columnName = "title")
	String title;

	@DbColumn(columnName = "text")
	public String text;

	@DbColumn(columnName = "src")
	public String src;

	@DbColumn(columnName = "absPath")
	public String absPath;

	@DbColumn(columnName = "unicode")
	public String unicode;
	
	@DbColumn(columnName = "sbcode")
	public String sbcode;

	@DbColumn(columnName = "preview")
	String preview;

	/**
	 * Defaults to the moment the object is created, so a parsed expression carries its parse time
	 * until the value is changed.
	 */
	@DbColumn(columnName = "update_exp_time")
	public long updateExpTime = System.currentTimeMillis();

	@DbColumn(columnName = "commit_type")
	public int commitType;

	@DbColumn(columnName = "isAsserts")
	public boolean asserts;

	@DbColumn(columnName = "support_code")
	public String supportCode;

	/**
	 * transient
	 */
	public int sortIndex;
	
	public List<String> candidates;

    @DbColumn(columnName = "isEmoji")
    public boolean emoji;

	public String cachedPath;
	public boolean checked;

	/**
	 * Identity rests on absPath alone: two distinct objects whose absPath is null are never equal,
	 * and hashCode returns 0 for them, which is consistent with equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Expression)) return false;
		Expression com = (Expression) o;
		return absPath != null && absPath.equals(com.absPath);
	}

	@Override
	public int hashCode() {
		return absPath == null ? 0 : absPath.hashCode();
	}
}
