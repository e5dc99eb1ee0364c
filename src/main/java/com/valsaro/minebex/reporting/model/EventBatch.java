/*
 * Events sent together, with shared common parameters, the retries used so far and the session id
 * kept on final failure; getEvents replaces a null list, so it never returns null.
 */
package com.valsaro.minebex.reporting.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EventBatch {
  public Map<String, Object> common;
  private List<EventRecord> events;
  public int retryIndex;
  public String sessionId;

  public EventBatch(Map<String, Object> common, List<EventRecord> events) {
    this.common = common;
    this.events = events;
  }

  public final List<EventRecord> getEvents() {
    if (this.events == null) {
      this.events = new ArrayList<>();
    }
    return this.events;
  }
}
