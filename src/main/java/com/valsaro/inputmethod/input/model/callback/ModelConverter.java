/*
 * Converts a value of type T into a MineBexBaseModel.
 */
package com.valsaro.inputmethod.input.model.callback;

import com.valsaro.minebex.model.MineBexBaseModel;

/**
 * 将数据转化为相应的model的接口
 *
 */
public interface ModelConverter<T> {

    public MineBexBaseModel convert(T object);
}
