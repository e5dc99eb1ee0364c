package com.valsaro.inputmethod.service.assist.device;

import java.io.Serializable;

/**
 * 数据基类
 */
public class BaseModel implements Serializable {

    /**
     * 默认的协议号码
     */
    protected int version = 2002;

}
