/*
 * Persistence contract for BaseModel subclasses: saves, column updates and deletes filtered by
 * string arguments, queries described by a Query, and an explicit flush of pending writes.
 */
package com.valsaro.cache;

import android.content.ContentValues;


import java.util.Collection;
import java.util.List;

public interface ModelDao {
    <T extends BaseModel> int update(T model, String... arg);

    <T extends BaseModel> int updateColumns(Class<T> clz, ContentValues values, String... arg);

    <T extends BaseModel> int delete(Class<T> clz, String... arg);

    <T extends BaseModel> List<T> query(Class<T> clz, Query q);

    boolean flush();

    <T extends BaseModel> boolean save(T model);

    <T extends BaseModel> boolean saveAll(Collection<T> models);
}
