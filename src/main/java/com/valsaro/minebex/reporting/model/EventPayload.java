/*
 * Upload form of an event: it copies type, track and timestamp but not the row id, and a null
 * record leaves all three null.
 */
package com.valsaro.minebex.reporting.model;

public final class EventPayload {
  private String eventType;
  private String adTrack;
  private String timestamp;

  public EventPayload(EventRecord entity) {
    if (entity != null) {
      eventType = entity.eventType;
      adTrack = entity.adTrack;
      timestamp = entity.timestamp;
    }
  }
}
