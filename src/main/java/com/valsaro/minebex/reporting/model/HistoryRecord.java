/*
 * One history row: its table id and stored content.
 */
package com.valsaro.minebex.reporting.model;

public final class HistoryRecord {
  public long id;
  public String content;

  public HistoryRecord(long id, String content) {
    this.id = id;
    this.content = content;
  }
}
