/*
 * Table name plus column-to-SQL-type map read from an existing database.
 */
package com.valsaro.cache;

import java.util.HashMap;
import java.util.Map;

public final class TableStructure {
    public String tableName;
    public Map<String, String> columnTypes = new HashMap<>();
}
