/*
 * Chainable builder over a raw HashMap that fills analytics event fields by key.
 */
package com.valsaro.inputmethod.analytics;

import java.util.HashMap;

public final class EventParams extends HashMap
{
    public final EventParams setEventName(String eventName) {
        put("e_name", eventName);
        return this;
    }

    public final EventParams setType(int type) {
        put("type", type);
        return this;
    }

    /**
     * setType and setTypeName write the same "type" key, so the last call wins. For example,
     * setType(3).setTypeName("a") leaves "a".
     */
    public final EventParams setTypeName(String typeName) {
        put("type", typeName);
        return this;
    }

    public final EventParams setRouter(String router) {
        put("router", router);
        return this;
    }

    public final EventParams setParam(String key, String value) {
        put(key, value);
        return this;
    }

}
