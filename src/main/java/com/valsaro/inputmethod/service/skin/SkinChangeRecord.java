/*
 * Database row model for skin_change_table, holding a skin id, its file name, an enable time and
 * two flags, each tied to a column by annotation; settings has no column annotation.
 */
package com.valsaro.inputmethod.service.skin;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;
import com.valsaro.inputmethod.service.config.ThemeInfo;

@DbTable(name = "skin_change_table")
public final class SkinChangeRecord extends BaseModel {
	@DbColumn(columnName = "skin_id")
	public String skinId;
	@DbColumn(columnName = "skin_file_name")
	public String skinFileName;
	@DbColumn(columnName = "enable_time")
	public long enableTime;
	@DbColumn(columnName = "is_enable")
	public boolean enabled;
	@DbColumn(columnName = "is_local")
	public boolean local;
	public ThemeInfo settings;
}
