/*
 * Marks a field as a stored column; only the name is required, and memoryCache and primaryKey
 * default to false.
 */
package com.valsaro.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 描述列
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbColumn {

	/**
	 * 列名
	 */
	String columnName();

	/**
	 * addDao lists the columns where this is false in memoryColumns.
	 */
	boolean memoryCache() default false;

	/**
	 * 是否为主键
	 */
	boolean primaryKey() default false;

}
