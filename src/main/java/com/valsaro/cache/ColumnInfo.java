/*
 * Describes one annotated field: its column name and its cache and key flags from DbColumn. It
 * also picks a SQL type string from the field's Java type name.
 */
package com.valsaro.cache;

import com.valsaro.annotation.DbColumn;
import com.valsaro.cache.exception.QueryException;

import java.util.Locale;

public final class ColumnInfo {

    public String fieldName;
    public String sqlType;
    String name;
    boolean memoryCache;
    boolean primary;

    public ColumnInfo(DbColumn dbColumn, String fieldName, Class<?> fieldClazz) {
        this.name = dbColumn.columnName();
        this.memoryCache = dbColumn.memoryCache();
        this.primary = dbColumn.primaryKey();
        this.fieldName = fieldName;

        // getName yields names such as "int", and "[B" for byte[], so each branch matches both the
        // primitive and its boxed class.
        final String className = fieldClazz.getName();
        if (className.equals("int") || className.equals("java.lang.Integer")) {
            this.sqlType = "INTEGER";
        } else if (className.equals("long") || className.equals("java.lang.Long")) {
            this.sqlType = "LONG";
        } else if (className.equals("short") || className.equals("java.lang.Short")) {
            this.sqlType = "INTEGER";
        } else if (className.equals("java.util.Date")) {
            this.sqlType = "INTEGER";
        } else if (className.equals("float") || className.equals("java.lang.Float")) {
            this.sqlType = "REAL";
        } else if (className.equals("double") || className.equals("java.lang.Double")) {
            this.sqlType = "REAL";
        } else if (className.equals("boolean") || className.equals("java.lang.Boolean")) {
            this.sqlType = "INTEGER";
        } else if (className.equals("char") || className.equals("java.lang.Character")) {
            this.sqlType = "TEXT";
        } else if (className.equals("java.lang.String")) {
            this.sqlType = "TEXT";
        } else if (className.equals("[B")) {
            this.sqlType = "BOLB";
        } else {
            // Any other type, such as a List or an enum, throws, which makes addDao fail for the
            // whole DAO.
            throw new QueryException(String.format(Locale.CHINA, "not support cache data field tyep : %s", className));
        }

    }
}
