/*
 * Adds a float scale, read through getScale, to the versioned base model.
 */
package com.valsaro.inputmethod.service.assist.device;

/**
 * 带缩放比例的数据model
 */
public final class ScaledModel extends BaseModel {

    /**
     * 缩放比例
     */
    protected float scale;

    public float getScale() {
        return scale;
    }

}
