/*
 * A rule's eventType selects its track key and optional URL.
 */
package com.valsaro.minebex.reporting.model;

public final class EventRule {
  public String eventType;
  public String track;
  public String url;
}
