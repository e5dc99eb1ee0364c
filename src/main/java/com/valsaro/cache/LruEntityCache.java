/*
 * Keeps entities in memory for tables whose cacheCount is 1 (one entity per key in entityMap) or 2
 * (a list per key in entityListMap), with keys from CacheKeys. Each public method is synchronized
 * on the instance. Every write goes through updateKeyOrder, which moves the key to the newest end
 * of its memoryPolicy list, adjusts cachedCount by the change in stored entities, and calls
 * trimToSize once cachedCount passes config.cacheSize. trimToSize first drops all policy 1 keys,
 * then policy 0 keys oldest first, then all policy -1 keys. A null result from query means a miss.
 */
package com.valsaro.cache;

import android.content.ContentValues;
import android.util.SparseArray;

import com.valsaro.sqlite.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近最少使用内存缓存
 *
 */
public final class LruEntityCache implements EntityCache {
	
    /**
     * Entities counted toward config.cacheSize: one per entityMap entry plus the size of each
     * counted list, kept in step by updateKeyOrder offsets and by trimToSize.
     */
    private int cachedCount;
    private DatabaseConfig config;
    private HashMap<String, BaseModel> entityMap;
    /**
     * With no primary columns the key is the class name, so the whole table shares one list here.
     */
    private HashMap<String, List<BaseModel>> entityListMap;
    private CacheKeys keyBuilder;

    /**
     * Maps a memoryPolicy value to its keys, oldest write first and most recent at the end.
     */
    private SparseArray<List<String>> priorityKeys;

    public LruEntityCache(DatabaseConfig config) {
        this.config = config;
        keyBuilder = new CacheKeys();
        entityMap = new HashMap<String, BaseModel>();
        entityListMap = new HashMap<String, List<BaseModel>>();
        priorityKeys = new SparseArray<List<String>>();
    }

    private void trimToSize() {
        List<String> keys;
        int removed = 0;

        // 先整体移除策略1的键，再逐个移除策略0的键直到不超限，最后整体移除策略-1的键
        keys = priorityKeys.get(1);
        if (keys != null) {
            for (final String key : keys) {
                BaseModel removedEntity = entityMap.remove(key);
                if (removedEntity != null) {
                    removed++;
                    continue;
                }

                List<BaseModel> removedEntities = entityListMap.remove(key);
                if (removedEntities != null) {
                    removed = removed + removedEntities.size();
                }
            }
        }
        cachedCount = cachedCount - removed;
        // Example: cacheSize 10 and cachedCount 12, with one policy 1 list of 3 entities, leaves
        // 9, so policy 0 and -1 keys survive.
        if (cachedCount <= config.cacheSize) {
            return;
        }

        keys = priorityKeys.get(0);
        if (keys != null) {
            // Policy 0 keys go oldest first and stop as soon as the count reaches the limit, even
            // if that key held a whole list.
            for (final String key : keys) {
                BaseModel removedEntity = entityMap.remove(key);
                if (removedEntity != null) {
                    cachedCount--;
                    if (cachedCount <= config.cacheSize) {
                        return;
                    }
                    continue;
                }

                List<BaseModel> removedEntities = entityListMap.remove(key);
                if (removedEntities != null) {
                    cachedCount = cachedCount - removedEntities.size();
                    if (cachedCount <= config.cacheSize) {
                        return;
                    }
                    continue;
                }
            }
        }

        // Reached only when policy 0 could not bring the count down; all policy -1 keys go at
        // once, with no further limit check.
        removed = 0;
        keys = priorityKeys.get(-1);
        if (keys != null) {
            for (final String key : keys) {
                BaseModel removedEntity = entityMap.remove(key);
                if (removedEntity != null) {
                    removed++;
                    continue;
                }

                List<BaseModel> removedEntities = entityListMap.remove(key);
                if (removedEntities != null) {
                    removed = removed + removedEntities.size();
                }
            }
        }
        cachedCount = cachedCount - removed;
    }

    private void updateKeyOrder(int priority, String key, int offset) {
    	
        // Policy -2 skips both the order list and cachedCount, so such entries are stored but
        // never counted toward cacheSize or evicted.
        if (priority == -2) {
            return;
        }

        List<String> keys = priorityKeys.get(priority);
        if (keys == null) {
            keys = new ArrayList<String>();
            priorityKeys.put(priority, keys);
        }

        // Removing before adding moves an existing key to the newest end instead of listing it
        // twice; a 0 offset only refreshes recency.
        keys.remove(key);
        keys.add(key);

        // offset is the change in stored entities: +1 for a new single entity, 0 for a replacement
        // or in-place update, -n for a removed list of n.
        cachedCount = cachedCount + offset;
        if (cachedCount > config.cacheSize) {
            trimToSize();
        }
    }

    /**
     * Copies ContentValues into fields by reflection. Numbers are converted to the field's numeric
     * type. Unknown columns, missing fields and other values of the wrong type are skipped silently.
     */
    private static void applyValues(BaseModel entity, ContentValues values,
            TableInfo table) {
    	
        for (Map.Entry<String, Object> entry : values.valueSet()) {
        	
            // Value keys are column names; getColumn gives the ColumnInfo whose fieldName locates
            // the Java field.
            ColumnInfo column = table.getColumn(entry.getKey());
            if (column == null) {
                continue;
            }

            Field field = CommonUtils.findField(entity.getClass(), column.fieldName);
            if (field == null) {
                continue;
            }

            Object value = entry.getValue();

            field.setAccessible(true);
            try {
                field.set(entity, toFieldType(value, field.getType()));
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * ContentValues keeps whatever boxed number was put, but Field.set rejects narrowing and
     * mismatched wrappers, such as a Long for an int field or an Integer for a Long field.
     * Rebuilding the number in the field's type avoids that and truncates as primitive casts do,
     * so a Long of 2^32+1 becomes int 1.
     */
    private static Object toFieldType(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(number.intValue());
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(number.longValue());
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(number.shortValue());
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(number.byteValue());
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(number.floatValue());
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(number.doubleValue());
        }
        return value;
    }

    /**
     * Any cacheCount other than 1 or 2 stores nothing and returns false.
     */
    private <T extends BaseModel> boolean putEntity(T entity, TableInfo table,
            String key) {
    	
        switch (table.cacheCount) {
            case 1:
                BaseModel previous = entityMap.put(key, entity);
                if (previous != null) {
                    updateKeyOrder(table.memoryPolicy, key, 0);
                } else {
                    updateKeyOrder(table.memoryPolicy, key, 1);
                }
                return true;
            case 2:
                List<BaseModel> list = entityListMap.get(key);
                if (list == null) {
                    list = new ArrayList<BaseModel>();
                    entityListMap.put(key, list);
                }

                // remove uses the entity's equals: an equal element is replaced by the new one at
                // the end and counts 0; otherwise the list grows and counts 1.
                boolean replaced = list.remove(entity);
                list.add(entity);
                if (replaced) {
                    updateKeyOrder(table.memoryPolicy, key, 0);
                } else {
                    updateKeyOrder(table.memoryPolicy, key, 1);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public synchronized <T extends BaseModel> List<T> query(
            Class<T> entityClass, Query query) {
    	
        TableInfo table = config.getTable(entityClass.getName());
        String key;
        if (query != null) {
            key = keyBuilder.buildKey(table, query.args);
        } else {
            key = keyBuilder.buildKey(table, (String[]) null);
        }
        // No key means the condition does not pin down every primary key by equality; a null query
        // only keys a pk-less list table.
        if (key == null) {
            return null;
        }

        // Reads never call updateKeyOrder, so a hit does not change the key's place in eviction
        // order.
        switch (table.cacheCount) {
            case 1:
                BaseModel entity = entityMap.get(key);
                if (entity != null) {
                    List<T> entities = new ArrayList<T>(1);
                    @SuppressWarnings("unchecked")
                    T value = (T) entity;
                    entities.add(value);
                    return entities;
                }
                break;
            case 2:
                List<BaseModel> previous = entityListMap.get(key);
                if (CommonUtils.isCollectionEmpty(previous)) {
                    return null;
                }

                // A new list is returned, so callers can change it without touching the cached
                // list; the entity objects are shared.
                List<T> entities = new ArrayList<T>();
                for (BaseModel tempEntity : previous) {
                    @SuppressWarnings("unchecked")
                    T value = (T) tempEntity;
                    entities.add(value);
                }
                return entities;

            default:
                break;
        }
        return null;
    }

    @Override
    public synchronized <T extends BaseModel> void delete(Class<T> cls,
            String... args) {
    	
        TableInfo table = config.getTable(cls.getName());
        String key = keyBuilder.buildKey(table, args);
        // Only deletes by every primary key, or with no condition on a pk-less list table, evict
        // anything here.
        if (key == null) {
            return;
        }

        switch (table.cacheCount) {
            case 1:
                BaseModel removed = entityMap.remove(key);
                if (removed != null) {
                    updateKeyOrder(table.memoryPolicy, key, -1);
                }
                break;
            case 2:
                List<BaseModel> list = entityListMap.remove(key);
                if (list != null) {
                    updateKeyOrder(table.memoryPolicy, key, -list.size());
                }
                break;
        }
    }

    @Override
    public synchronized <T extends BaseModel> boolean save(T entity) {
        TableInfo table = config.getTable(entity.getClass().getName());

        String key = keyBuilder.buildKey(table, entity);
        if (key == null) {
            return false;
        }
        return putEntity(entity, table, key);
    }

    @Override
    public synchronized <T extends BaseModel> boolean update(
            Class<T> entityClass, ContentValues values, String... whereArgs) {
        TableInfo table = config.getTable(entityClass.getName());

        String key = keyBuilder.buildKey(table, whereArgs);
        if (key == null) {
            return false;
        }

        switch (table.cacheCount) {
            case 1:
                BaseModel entity = entityMap.get(key);
                if (entity == null) {
                    return false;
                }
                // Values go into the cached objects in place, so every holder sees the change; the
                // count stays the same.
                applyValues(entity, values, table);
                updateKeyOrder(table.memoryPolicy, key, 0);
                return true;
            case 2:
                List<BaseModel> list = entityListMap.get(key);
                if (list == null) {
                    return false;
                }
                // Every entity in the list gets the same values, e.g. all rows of a pk-less table
                // when whereArgs is empty.
                for (BaseModel tempEntity : list) {
                    applyValues(tempEntity, values, table);
                }
                updateKeyOrder(table.memoryPolicy, key, 0);
                return true;
            default:
                return false;
        }

    }

    /**
     * Table comes from the first entity. For list tables the whole collection replaces the list
     * under the first entity's key, e.g. a previous size of 3 and a new size of 5 gives offset +2.
     */
    @Override
    public synchronized <T extends BaseModel> boolean saveAll(
            Collection<T> entities) {

        if (CommonUtils.isCollectionEmpty(entities)) {
            return false;
        }

        String key = null;
        TableInfo table = null;
        boolean result = false;

        for (T entity : entities) {
            if (table == null) {
                table = config.getTable(entity.getClass().getName());
                key = keyBuilder.buildKey(table, entity);
                if (key == null) {
                    return false;
                }

                switch (table.cacheCount) {
                    case 2:
                        List<BaseModel> previous = entityListMap.put(key,
                                new ArrayList<BaseModel>(entities));
                        if (previous != null) {
                            updateKeyOrder(table.memoryPolicy, key,
                                    entities.size() - previous.size());
                        } else {
                            updateKeyOrder(table.memoryPolicy, key,
                                    entities.size());
                        }
                        // Returns right after the replacement, so the loop never reaches the
                        // remaining entities.
                        return true;
                    default:
                        break;
                }
            } else {
                // Later entities without a key are skipped rather than aborting the call as the
                // first one does; the result is true if any put succeeded.
                key = keyBuilder.buildKey(table, entity);
                if (key == null) {
                    continue;
                }
            }
            result |= putEntity(entity, table, key);
        }

        return result;
    }
}
