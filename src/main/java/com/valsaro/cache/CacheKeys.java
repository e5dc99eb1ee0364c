/*
 * Builds the string keys the entity cache stores entries under, either from an entity's
 * primary-key field values read by reflection or from an equality where clause and its bound
 * arguments. Both routes give a class name followed by one "_value" per primary column, in the
 * table's primaryColumns order. So when the entity's runtime class name equals
 * table.entityClassName, a saved entity and a later lookup by its primary keys meet at the same
 * key. A table with no primary columns and cacheCount 2 maps to the bare class name. Any case the
 * key cannot cover returns null, and callers treat null as not cacheable.
 */
package com.valsaro.cache;

import com.valsaro.sqlite.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 存储空间的键。
 *
 */
public final class CacheKeys {

    /**
     * 根据实体构建对应的cache键
     *
     * @param <T> Model的子类
     * @param table 表信息
     * @param item 实体
     */
    @SuppressWarnings("rawtypes")
    public static <T extends BaseModel> String buildKey(TableInfo table,
            T item) {
        if (table == null) {
            return null;
        }

        if (!table.databaseSupported) {
            return null;
        }

        String[] primaryKeys = table.primaryColumns;
        if (primaryKeys == null || primaryKeys.length == 0) {
            switch (table.cacheCount) {
                case 2:
                    return table.entityClassName;
                default:
                    return null;
            }
        }

        Class cls = item.getClass();
        StringBuilder cacheKey = new StringBuilder();
        cacheKey.append(cls.getName());
        // Example: class com.example.User with primary column id whose field holds 7 gives
        // "com.example.User_7"; a null field value appends the text "null".
        for (String pk : primaryKeys) {
            try {
                cacheKey.append('_');
                Field field = CommonUtils.findField(cls,
                        table.getColumn(pk).fieldName);
                // A primary column without a matching field means the key cannot be built, so null
                // is returned rather than a partial key.
                if (field == null) {
                    return null;
                }
                field.setAccessible(true);
                cacheKey.append(field.get(item));
            } catch (IllegalAccessException e) {
                return null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        return cacheKey.toString();
    }

    /**
     * 根据查询条件构建cahce键，该查询条件必须包含所有主键，
     * 并且为eq查询。有多个whereArgs时，通过and连接
     *
     * @param table 表信息
     * @param whereArgs 查询条件
     * @return 无主键且无条件时返回列表缓存的类名，条件覆盖所有主键时返回对应的cache键，其余情况为null
     */
    public static String buildKey(TableInfo table, String[] whereArgs) {
        if (table == null) {
            return null;
        }

        if (!table.databaseSupported) {
            return null;
        }

        String[] primaryKeys = table.primaryColumns;
        boolean pkNull = CommonUtils.isArrayEmpty(primaryKeys);
        boolean argsNull = CommonUtils.isArrayEmpty(whereArgs);

        if (pkNull && argsNull) {
            switch (table.cacheCount) {
                case 2:
                    return table.entityClassName;
                default:
                    return null;
            }
        }
        // With only one side empty, the conditions cannot be matched to the primary keys, so there
        // is no key.
        if (pkNull || argsNull) {
            return null;
        }

        HashMap<String, String> valueMap = parseWhereArgs(whereArgs);
        // Each primary column must appear once among the conditions: extra columns, or a repeated
        // column that shrinks the map, fail this size check or the lookup below.
        if (valueMap == null || valueMap.size() != primaryKeys.length) {
            return null;
        }

        StringBuilder cacheKey = new StringBuilder();
        cacheKey.append(table.entityClassName);
        // Values follow primaryColumns order, not clause order, so "b = ? and a = ?" and "a = ?
        // and b = ?" with the same values give one key.
        for (String pk : primaryKeys) {
            if (!valueMap.containsKey(pk)) {
                return null;
            }
            cacheKey.append('_');
            cacheKey.append(valueMap.get(pk));
        }

        return cacheKey.toString();

    }

    /**
     * Splits whereArgs[0] into column = value pairs joined by AND, and replaces each "?" with the
     * next later element. Trace: {"id = ? and type = ?", "7", "x"} gives {id=7, type=x}. An empty
     * value, or text after a value that is not "and" plus another condition, returns null. Literal
     * values stay as written, quotes included.
     */
    private static HashMap<String, String> parseWhereArgs(
            String[] whereArgs) {
        HashMap<String, String> valueMap = new HashMap<String, String>();
        String head = whereArgs[0].trim();
        int valueArgIndex = 1;
        int i;
        while ((i = head.indexOf('=')) > 0) {
            String pk = head.substring(0, i).trim();
            String value = head.substring(i + 1).trim();
            int j;
            if ((j = value.length()) == 0) {
                return null;
            }

            j = value.indexOf(' ');
            if (j > 0) {
                String firstToken = value.substring(0, j).trim();
                String rest = value.substring(j + 1).trim();
                if (rest.length() <= 3) {
                    return null;
                }

                String andString = rest.substring(0, 3);
                if (!andString.equalsIgnoreCase("and")) {
                    return null;
                }

                String others = rest.substring(4).trim();
                value = firstToken;
                head = others;
            } else {
                head = null;
            }

            if (value.equals("?")) {
                value = whereArgs[valueArgIndex++];
            }
            valueMap.put(pk, value);
            if (head == null) {
                break;
            }
        }
        return valueMap;
    }

}
