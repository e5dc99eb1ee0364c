/*
 * Plain BaseDao over BaseModel with nothing of its own.
 */
package com.valsaro.inputmethod.service.dao;

import com.valsaro.cache.BaseDao;
import com.valsaro.cache.BaseModel;

public class DefaultDao extends BaseDao<BaseModel> {
}
