/*
 * Holds the candidate bar's resource list and version, read either from an ini section or from
 * JSON. getResource passes the list to SkinFactory to get a KeyboardSkin for a given orientation
 * and resolution. toJson writes the same keys the JSON constructor reads.
 */
package com.valsaro.inputmethod.service.candidate.ini;

import com.valsaro.inputmethod.service.core.SkinFactory;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 候选条资源配置类
 * 
 */
public final class ResourceConfig implements Cloneable {

    private String path;

    int version;

    public String[] resources;

    public ResourceConfig() {
    }

    /**
     * Each entry of res_array is read with optString, so entries that are not strings are stored
     * as their text form.
     */
    public ResourceConfig(JSONObject json) {
        version = json.optInt("version");
        path = json.optString("path");
        JSONArray res = json.optJSONArray("res_array");
        resources = new String[res.length()];
        for (int i = 0; i < res.length(); i++) {
            resources[i] = res.optString(i);
        }
    }

    public final KeyboardSkin getResource(int orientation, int resolution) {
        // Orientation and resolution are passed straight through, with null as the third argument.
        return SkinFactory.computeSkin(orientation, resolution, null, resources);
    }

    /**
     * Shallow clone: the resources array is shared with the original.
     */
    private ResourceConfig copy() {
        ResourceConfig copy = null;

        try {
            copy = (ResourceConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            copy = null;
        }
        return copy;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", version);
            JSONArray res = new JSONArray();
            // resources must be set before toJson is called, because its length is read directly.
            for (int i = 0; i < resources.length; i++) {
                res.put(resources[i]);
            }
            json.put("res_array", res);
            json.put("path", path);
        } catch (JSONException e) {

        }
        return json;
    }

    @Override
    public final Object clone() {
        return copy();
    }

}
