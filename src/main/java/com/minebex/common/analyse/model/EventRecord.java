package com.minebex.common.analyse.model;

/**
 * One row of the event table: _id, eventType, kv (JSON), loc, tm, seq.
 */
public class EventRecord {

    public long id;
    public String eventType;
    public String kv;
    public String location;
    public long tm;
    public long seq;

    public EventRecord() {
    }

    public EventRecord(long id, String eventType, String kv, String location, long tm, long seq) {
        this.id = id;
        this.eventType = eventType;
        this.kv = kv;
        this.location = location;
        this.tm = tm;
        this.seq = seq;
    }
}
