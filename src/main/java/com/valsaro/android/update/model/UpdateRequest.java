package com.valsaro.android.update.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 检查更新请求，以 JSON 提交
 */
public class UpdateRequest implements Serializable {
    public int version_code;
    public String package_name;
    public String channel;
    public String udid;
    public String model;
    public String model_version;
    public String network;
    public boolean delta;

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
