/*
 * Small reflection and collection helpers: capitalising a string, finding a declared field
 * anywhere up a class's superclass chain, testing collections and arrays for null or emptiness,
 * and testing membership while ignoring case.
 */
package com.valsaro.sqlite.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Locale;

public final class CommonUtils {

    /**
     * 将字符串中的首字母大写.
     *
     * @param content
     *            需要处理的字符串.
     * @return 处理后的字符串.
     */
    public static String capitalize(final String content) {
        if (!TextUtils.isEmpty(content)) {
            // Uses Locale.US so the result does not depend on the device locale; "name" becomes
            // "Name".
            return content.substring(0, 1).toUpperCase(Locale.US) + content.substring(1);
        }

        // Null gives null and "" gives "", so only non-empty input is ever changed.
        return (content == null) ? null : "";
    }

    /**
     * 查找指定类中包含指定名字的域.
     *
     * @param clazz
     *            要查找的类.
     * @param name
     *            要查找的域的名字.
     *
     * @return 包含指定名字的域. <code>null</code>表示未找到.
     */
    public static Field findField(Class<?> clazz, String name) {
        // Checks each class from clazz upward, so a field declared in a subclass hides a
        // same-named one in a superclass. Returns null after Object has been searched.
        do {
            Field field = null;

            try {
                field = clazz.getDeclaredField(name);
            } catch (NoSuchFieldException ignore) {
            }

            if (field != null) {
                return field;
            }

            clazz = clazz.getSuperclass();
        } while (clazz != null);

        return null;
    }

    /**
     * 判断集合是否为空.
     *
     * @param col
     *            判断的集合.
     * @return <code>true</code>:集合为空.
     */
    public static <T> boolean isCollectionEmpty(Collection<T> col) {
        return col == null ? true : col.isEmpty() ? true : false;
    }

    /**
     * 判断集合是否包含某元素(忽略大小写).
     *
     * @param c 集合
     * @param value 要查找的值
     * @return 包含:true
     */
    public static boolean containsIgnoreCase(Collection<String> c, String value) {
        if (value == null) {
            // A null value only matches a null element. Otherwise null elements never match,
            // because equalsIgnoreCase(null) is false.
            return c.contains(null);
        } else {
            for (String element : c) {
                if (value.equalsIgnoreCase(element)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * 判断数组是否为空.
     *
     * @param arr
     *            数组.
     * @return 空: true
     */
    public static <T> boolean isArrayEmpty(T[] arr) {
        return arr == null ? true : arr.length == 0;
    }

}
