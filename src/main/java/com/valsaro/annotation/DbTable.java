/*
 * Names the table for an entity class and caps its memory and database entry counts; addDao copies
 * all three onto TableInfo.
 */
package com.valsaro.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表注解，将指明表名、支持的最大缓存数目
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DbTable {

	String name();

	int maxMemoryCount() default 500;
	
	int maxDatabaseCount() default 100;
}
