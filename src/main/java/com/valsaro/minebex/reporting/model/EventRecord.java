/*
 * One event row; id holds the table row id once read back and stays 0 for a record built in
 * memory.
 */
package com.valsaro.minebex.reporting.model;

public final class EventRecord {
  public long id;
  public String eventType;
  public String adTrack;
  public String timestamp;

  public EventRecord() {
  }

  public EventRecord(long id, String eventType, String adTrack, String timestamp) {
    this.id = id;
    this.eventType = eventType;
    this.adTrack = adTrack;
    this.timestamp = timestamp;
  }
}
