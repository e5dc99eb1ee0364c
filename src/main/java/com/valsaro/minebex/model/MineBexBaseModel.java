/*
 * Base data model read by Gson from the down_level and nezha fields; it returns null for every
 * IdAnalyse identifier and offers a page-grouping helper.
 */
package com.valsaro.minebex.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.analyse.IdAnalyse;
import com.valsaro.minebex.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class MineBexBaseModel implements IdAnalyse{

    @SerializedName("down_level")
    @Expose
    public int mDownLevel;

    @SerializedName("nezha")
    @Expose
    public JsonObject mNeZha;

    @Override
    public JsonObject getNeZha() {
        return mNeZha;
    }

    @Override
    public String analyseRecomId() {
        return null;
    }

    @Override
    public String analyseIdName() {
        return null;
    }

    @Override
    public String analyseIdTrackData() {
        return null;
    }

    @Override
    public void fillPagedMap(Map<Object, Object> trackMap, HashMap<Object, PagedToStringList> pagedModelsMap) {

        Object page = trackMap.get(this);
        if (page != null) {
            if (pagedModelsMap.get(page) == null) {
                pagedModelsMap.put(page, new PagedToStringList());
            }
            pagedModelsMap.get(page).add(this);
        }

    }

    @Override
    public String analyseId() {
        return null;
    }

    public String toJsonString(){
        return GsonUtils.toJson(this);
    }
}
