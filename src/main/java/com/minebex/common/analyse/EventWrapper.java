/*
 * Turns a stored EventRecord into the object placed under "events" in the upload payload. Its kv
 * text is parsed back into a map, and its tm and seq are carried over. sendBatch reads
 * getEventType and getKv on these to gather network_diagnosis hosts. @Keep stops the build from
 * removing or renaming the class.
 */
package com.minebex.common.analyse;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.minebex.common.analyse.model.EventRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * analyse协议字段:
 * <p/>
 * tm: time
 * eventType: 事件类型
 * kv: 附加参数
 */
@Keep
public class EventWrapper {

    private String eventType; // 事件类型
    private long seq; // 事件序列号
    private Map<String, Object> kv; // 附加参数
    private long ts; // 事件发生时间

    public EventWrapper(EventRecord eventDO) {
        setEventType(eventDO.eventType);
        // Empty kv text, text that is not a JSON object, or any parse exception all give an empty
        // map.
        if (!TextUtils.isEmpty(eventDO.kv)) {
            try {
                Map<String, Object> map = (Map<String, Object>) JsonParser.parse(eventDO.kv);
                setKv(map);
            } catch (Exception e) {
                setKv(null);
            }
        } else {
            setKv(null);
        }
        setTm(eventDO.tm);
        setSeq(eventDO.seq);
    }

    /**
     * 事件类型get
     */
    public String getEventType() {
        return this.eventType;
    }

    /**
     * 事件类型set
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * 事件序列号get
     */
    public long getSeq() {
        return this.seq;
    }

    /**
     * 事件序列号set
     */
    public void setSeq(long seq) {
        this.seq = seq;
    }

    /**
     * 附加参数get
     */
    public Map<String, Object> getKv() {
        return this.kv;
    }

    /**
     * 附加参数set
     */
    public void setKv(Map<String, Object> kv) {
        // Always stores a fresh HashMap copy, so getKv never returns null, and changing the passed
        // map afterwards has no effect.
        this.kv = new HashMap<String, Object>();
        if (kv != null) {
            this.kv.putAll(kv);
        }
    }

    /**
     * 事件发生时间get
     */
    public long getTm() {
        // The field is ts, but the accessors are named getTm and setTm.
        return this.ts;
    }

    /**
     * 事件发生时间set
     */
    public void setTm(long ts) {
        this.ts = ts;
    }

}
