package com.valsaro.cache;

import android.content.ContentValues;


import java.util.Collection;
import java.util.List;

/**
 * 实体缓存
 *
 */
public interface EntityCache {

    /**
     * 查询
     *
     * @param <T> Model的子类
     * @param entityClass 实体类型
     * @param query 查询参数
     * @return 实体列表
     */
    public <T extends BaseModel> List<T> query(Class<T> entityClass,
            Query query);

    /**
     * 删除
     *
     * @param <T> Model的子类
     * @param entityClass 实体类型
     * @param whereArgs 删除条件
     */
    public <T extends BaseModel> void delete(Class<T> entityClass,
            String... whereArgs);

    /**
     * 保存（新增或替换）
     *
     * @param <T> Model的子类
     * @param entity 实体
     */
    public <T extends BaseModel> boolean save(T entity);

    /**
     * 更新
     *
     * @param <T> Model的子类
     * @param values 新的值
     * @param whereArgs 更新条件
     */
    public <T extends BaseModel> boolean update(
            Class<T> entityClass, ContentValues values, String... whereArgs);

    /**
     * 批量保存（新增或替换）
     *
     * @param <T> Model的子类
     * @param enties 实体列表
     */
    public <T extends BaseModel> boolean saveAll(Collection<T> enties);
}
