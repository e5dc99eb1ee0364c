/*
 * Per-entity table settings, filled in by DatabaseConfig.Builder.addDao and searched by column
 * name through getColumn.
 */
package com.valsaro.cache;

import java.util.HashMap;

/**
 *         非线程安全
 */
public final class TableInfo {

    public String[] memoryColumns;
    public String[] primaryColumns;
    public String entityClassName;
    public String tableName;
    public int memoryCacheSize;
    public int databaseCacheSize;
    public int cacheCount;
    public int memoryPolicy;
    public boolean memorySupported;
    public boolean databaseSupported;
    /**列名到列信息的映射*/
    HashMap<String, ColumnInfo> columns;
    String daoName;

    TableInfo() {
    }

    public final ColumnInfo getColumn(String column) {
        // columns stays null when addDao found no fields at all, so this check covers that case.
        if (columns == null) {
            return null;
        }
        return columns.get(column);
    }


    /**
     * Holds the raw addDao arguments before they are clamped into the TableInfo fields.
     */
    static final class Builder {
        int memoryPolicy;
        int cacheCount;
        String daoName;
        Class<?> entityClass;

        public Builder(Class<?> entityClass) {
            this.entityClass = entityClass;
        }
    }
}
