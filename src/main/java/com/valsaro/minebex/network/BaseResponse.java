package com.valsaro.minebex.network;

import com.valsaro.minebex.model.MineBexBaseModel;

/**
 * 标准的返回数据
 */
public class BaseResponse extends MineBexBaseModel {
}
