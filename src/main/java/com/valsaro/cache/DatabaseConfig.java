/*
 * Collects table and DAO registrations in a Builder and freezes them into a config that
 * DatabaseManager.init consumes. addDao takes the entity class from the DAO's generic superclass.
 * It then reads that class's DbTable and DbColumn annotations into a TableInfo, rejects a table
 * with neither memory nor database support and instantiates the DAO. build hands the collected
 * maps and cache settings over by reference and refuses an empty table set.
 */
package com.valsaro.cache;

import android.text.TextUtils;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.exception.QueryException;
import com.valsaro.sqlite.util.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.PriorityQueue;

/**
 *         数据库配置，通过Builder构造
 */
public final class DatabaseConfig {

    /**
     * Keyed by entity class name.
     */
    public HashMap<String, TableInfo> tables;
    /**
     * Keyed by DAO class name, which is how DatabaseManager.getDao looks DAOs up.
     */
    HashMap<String, BaseDao<?>> daos;
    public String name;
    public int version;

    public long cacheTimeMillis;
    public int cacheCount;
    public int cacheSize;

    private DatabaseConfig() {
    }

    public final static class Builder {

        /**
         * DatabaseManager.init passes this value to the DelayedExecutor constructor.
         */
        public long cacheTimeMillis = 60000L;
        public String name;
        public int version;
        public int cacheCount = 5;
        private int cacheSize = 100;
        private HashMap<String, TableInfo> tables = new HashMap<>();
        private HashMap<String, BaseDao<? extends BaseModel>> daos = new HashMap<>();

        @SuppressWarnings({"unchecked", "rawtypes"})
        public final DatabaseConfig build() {
            // Needs at least one table registered by addDao.
            if (tables.isEmpty()) {
                throw new QueryException("not set cache_support data");
            }
            DatabaseConfig config = new DatabaseConfig();
            config.name = name;
            config.cacheSize = cacheSize;
            config.cacheTimeMillis = cacheTimeMillis;
            config.tables = tables;
            // The maps are handed over, not copied, so later addDao calls on this builder also
            // change the built config.
            config.daos = (HashMap<String, BaseDao<?>>) (HashMap) daos;
            config.version = version;
            config.cacheCount = cacheCount;
            return config;
        }

        /**
         * Any exception is rethrown as a QueryException. If it comes from
         * newInstance, the table stays registered without its DAO.
         */
        public final Builder addDao(Class<? extends BaseDao<?>> dao, int memoryPolicy, int cacheCount) {
            try {
                // The DAO's direct superclass must be parameterized with the entity as its first
                // type argument, e.g. UserDao extends BaseDao<User>; otherwise this cast fails and
                // the failure is rethrown below.
                ParameterizedType p = (ParameterizedType) dao.getGenericSuperclass();
                Type[] params = p.getActualTypeArguments();
                Class<?> entityClass = (Class<?>) params[0];
                TableInfo.Builder builder = new TableInfo.Builder(entityClass);
                builder.memoryPolicy = memoryPolicy;
                builder.cacheCount = cacheCount;
                builder.daoName = dao.getName();
                TableInfo table = new TableInfo();
                // A memoryPolicy outside -2..1 becomes 0, e.g. 5 is stored as 0, and a negative
                // cacheCount becomes 0.
                if (builder.memoryPolicy < -2 || builder.memoryPolicy > 1) {
                    table.memoryPolicy = 0;
                } else {
                    table.memoryPolicy = builder.memoryPolicy;
                }
                if (builder.cacheCount < 0) {
                    table.cacheCount = 0;
                } else {
                    table.cacheCount = builder.cacheCount;
                }
                table.entityClassName = builder.entityClass.getName();

                // Without DbTable, tableName stays null, which later rules out memory support.
                DbTable annotation = builder.entityClass.getAnnotation(DbTable.class);
                if (annotation != null) {
                    table.tableName = annotation.name();
                    table.memoryCacheSize = annotation.maxMemoryCount();
                    table.databaseCacheSize = annotation.maxDatabaseCount();
                }
                Class<?> clazz = builder.entityClass;
                // 寻找继承所有的变量
                ArrayList<Field> allFields = new ArrayList<>();
                // Walks up to Object so inherited columns such as BaseModel's id are included;
                // subclass fields are collected first.
                do {
                    Field[] fields = clazz.getDeclaredFields();
                    for (Field field : fields) {
                        allFields.add(field);
                    }
                    clazz = clazz.getSuperclass(); // 获得父类
                } while (clazz != null);
                if (!CommonUtils.isCollectionEmpty(allFields)) {
                    ArrayList<String> memoryList = new ArrayList<>();
                    PriorityQueue<String> queue = new PriorityQueue<>();
                    table.columns = new HashMap<>();
                    for (Field field : allFields) {
                        DbColumn column = field.getAnnotation(DbColumn.class);
                        if (column != null) {
                            ColumnInfo columnInfo = new ColumnInfo(column, field.getName(), field.getType());
                            String columnName = columnInfo.name;
                            // An empty column name skips the field. A repeated name replaces the
                            // earlier entry, so a superclass field wins over a subclass field with
                            // the same name.
                            if (TextUtils.isEmpty(columnName)) {
                            } else {
                                table.columns.put(columnName, columnInfo);
                                if (!columnInfo.memoryCache) {
                                    memoryList.add(columnName);
                                }
                                if (columnInfo.primary) {
                                    queue.add(columnName);
                                }
                            }
                        }
                    }
                    // memoryColumns is set only for a named table, so an entity without DbTable
                    // never gets memory support.
                    if (!memoryList.isEmpty() && table.tableName != null) {
                        table.memoryColumns = memoryList.toArray(new String[0]);
                    }
                    if (!queue.isEmpty()) {
                        // 将主键加入
                        table.primaryColumns = queue.toArray(new String[0]);
                    }
                }
                // Example: a DbTable entity with only the inherited id gets memoryColumns ["id"]
                // and memory support. With no primary key and a cacheCount other than 2, it has no
                // database support.
                table.memorySupported = table.tableName != null && table.memoryColumns != null;
                // Tests the raw cacheCount argument, not the clamped value.
                table.databaseSupported = (builder.cacheCount == 2)
                        || table.primaryColumns != null;
                table.daoName = builder.daoName;
                // The table is rejected when it has neither form of support; the catch below
                // rethrows it for this DAO.
                if (!table.memorySupported && !table.databaseSupported) {
                    throw new QueryException("neither support memery cache nor support database cache");
                }
                tables.put(table.entityClassName, table);
                // newInstance needs an accessible no-argument constructor.
                BaseDao<?> baseDao = dao.newInstance();
                daos.put(dao.getName(), baseDao);

            } catch (Exception e) {
                throw new QueryException("addDao failed for " + dao.getName() + ": " + e);
            }
            return this;
        }
    }

    /**
     * 获取表配置
     */
    public final TableInfo getTable(String table) {
        // Looked up by entity class name; returns null for an unregistered class.
        return tables.get(table);
    }

}
