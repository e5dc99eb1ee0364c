package com.valsaro.minebex.config;

import com.valsaro.minebex.model.MineBexBaseModel;

/**
 * 拉取类型配置类
 */
public final class ConfigPullType extends MineBexBaseModel {

    /**
     * 拉取类型
     */
    public String pullType;

    /**
     * 拉取间隔,单位秒
     */
    public int pullInterval;
}
