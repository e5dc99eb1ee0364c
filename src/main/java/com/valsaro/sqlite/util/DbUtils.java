/*
 * Helpers that map object fields onto SQLite. They pick a Cursor getter name from a field type and
 * copy a field's value into ContentValues through the matching put overload. They also list table
 * names from sqlite_master, read column names and types into a TableStructure, run raw SQL, and
 * split string arrays. Query failures are rethrown as StorageException; executeSql and
 * putFieldValue report failure by returning false.
 */
package com.valsaro.sqlite.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valsaro.cache.TableStructure;
import com.valsaro.cache.exception.StorageException;
import com.valsaro.inputmethod.diagnostics.CrashReporter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class DbUtils {

    /**
     * 通过域值类型获取来获取方法名.
     *
     * @param type
     *            域的类型.
     * @return 方法名
     */
    public static String getCursorGetter(Class<?> type) {
        // Primitives use their capitalised keyword, so int gives "getInt" and boolean gives
        // "getBoolean". Other types use their simple name, so String gives "getString" and byte[]
        // gives "getbyte[]". The branches below then remap names Cursor lacks: Boolean and Integer
        // to getInt, char to getString, Date to getLong, byte[] to getBlob.
        String getter = "get"
                + (type.isPrimitive() ? CommonUtils.capitalize(type.getName())
                        : type.getSimpleName());

        if ("getBoolean".equals(getter) || "getInteger".equals(getter)) {
            getter = "getInt";
        } else if ("getChar".equals(getter)) {
            getter = "getString";
        } else if ("getDate".equals(getter)) {
            getter = "getLong";
        } else if ("getbyte[]".equals(getter)) {
            getter = "getBlob";
        }

        return getter;
    }

    /**
     * 获取数组的第一个元素.
     *
     * @param args
     *            数组.
     * @return 第一个元素.
     */
    public static String firstElement(String[] args) {
       // Null for a null or empty array, otherwise element zero.
       return CommonUtils.isArrayEmpty(args) ? null : (args == null || args.length <= 0) ? null : args[0];
    }

    /**
     * 枚举出库中所有的表名.
     *
     * @param db
     * @return 表名
     */
    public static List<String> listTableNames(SQLiteDatabase db) {
        List<String> tables = new ArrayList<String>();
        Cursor cursor = null;

        try {
            // sqlite_master holds one row per schema object; filtering on type 'table' drops
            // indexes, views and triggers, and tbl_name gives the table's name.
            String sql = "select * from sqlite_master where type = ?";
            String[] args = {"table"};
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                do {
                    String tableName = cursor.getString(cursor.getColumnIndexOrThrow("tbl_name"));

                    if (!tables.contains(tableName)) {
                        tables.add(tableName);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure, including a missing tbl_name column, is rethrown carrying only the
            // original message; the finally block still closes the cursor.
            throw new StorageException(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tables;
    }

    /**
     * 将数据库数据的相应类型存入ContentValues对象中.
     *
     * @param values
     *            存放数据的对象.
     * @param record
     *            封装了数据的对象.
     * @param fied
     *            要存值的域.
     * @param columnName
     *            要存值的字段名.
     * @return true：表示成功
     */
    public static boolean putFieldValue(ContentValues values,
            Object record, String fied, String columnName) {
        // The field may be declared on any superclass of the record; if none has it, nothing is
        // put and false is returned.
        Field field = CommonUtils.findField(record.getClass(), fied);

        if (field == null) {
            return false;
        }

        try {
            field.setAccessible(true);
            // field.get boxes primitive values, so the array always holds an object or null for
            // the reflective put call.
            Object[] invokeMethodArgs = {columnName, field.get(record)};
            Class fieldType = field.getType();

            Class type = null;

            // ContentValues.put overloads take wrapper types, so primitive fields are looked up by
            // their wrapper class. A char is passed as a one-character String, for example 'a'
            // becomes "a".
            if (fieldType != null && fieldType.isPrimitive()) {
                String typeName = fieldType.getName();

                if ("int".equals(typeName)) {
                    type = Integer.class;
                } else if ("short".equals(typeName)) {
                    type = Short.class;
                } else if ("long".equals(typeName)) {
                    type = Long.class;
                } else if ("float".equals(typeName)) {
                    type = Float.class;
                } else if ("double".equals(typeName)) {
                    type = Double.class;
                } else if ("boolean".equals(typeName)) {
                    type = Boolean.class;
                } else if ("char".equals(typeName)) {
                    type = String.class;
                    invokeMethodArgs[1] = String.valueOf(invokeMethodArgs[1]);
                }
            } else {
                // A reference field's own class must exactly match a put overload. A Date field,
                // for example, finds no put(String, Date), so false is returned.
                type = fieldType;
            }

            Method method = ContentValues.class.getDeclaredMethod("put", String.class, type);
            method.setAccessible(true);
            // The second argument may be null, in which case the column is stored as NULL.
            method.invoke(values, invokeMethodArgs);

            return true;
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (java.lang.reflect.InvocationTargetException e) {
        }

        // All reflection failures are swallowed and reported only through this false.
        return false;
    }

    /**
     *
     * 执行原生sql.
     *
     * @param sql
     * @param db
     */
    public static boolean executeSql(String sql, SQLiteDatabase db) {
        try {
            // Null or empty SQL returns false without touching the database; execution errors are
            // sent to CrashReporter, printed, and also give false.
            if (!TextUtils.isEmpty(sql)) {
                db.execSQL(sql);
                return true;
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
            e.printStackTrace();
        }
        return false;
    }

    public static TableStructure loadTableInfo(String tableName, SQLiteDatabase db) {
        TableStructure tableInfo = new TableStructure();
        tableInfo.tableName = tableName;
        String sql = "pragma table_info(" + tableName + ")";

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    String columnName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    String columnType = cursor.getString(cursor.getColumnIndexOrThrow("type"));

                    tableInfo.columnTypes.put(columnName, columnType);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw new StorageException(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tableInfo;
    }

    /**
     * 获取没有数组中第一个元素的数组.
     *
     * @param args
     *            数组.
     * @return 新数组, 没有第一个元素.
     */
    public static String[] withoutFirst(String[] args) {
        // Null, empty and one-element arrays all give null. {"a","b","c"} gives a new array
        // {"b","c"}.
        if (CommonUtils.isArrayEmpty(args)) {
            return null;
        }

        if (args == null || args.length <= 1) {
            return null;
        }

        String[] newArgs = new String[args.length - 1];
        System.arraycopy(args, 1, newArgs, 0, args.length - 1);

        return newArgs;
    }

}
