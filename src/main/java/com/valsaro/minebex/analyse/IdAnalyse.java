package com.valsaro.minebex.analyse;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A list item that reports its id, recommendation id and tracking data when it is shown.
 */
public interface IdAnalyse {

    /**
     * Items of one page; its text is their ids joined by commas.
     */
    final class PagedToStringList extends ArrayList<IdAnalyse> {

        @Override
        public String toString() {
            StringBuilder ids = new StringBuilder();
            for (IdAnalyse item : this) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(item.analyseId());
            }
            return ids.toString();
        }
    }

    JsonObject getNeZha();

    String analyseRecomId();

    String analyseIdName();

    String analyseIdTrackData();

    void fillPagedMap(Map<Object, Object> trackMap, HashMap<Object, PagedToStringList> pagedModelsMap);

    String analyseId();
}
