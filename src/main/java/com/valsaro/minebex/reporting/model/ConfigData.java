/*
 * Turns reporting on or off and holds the rules matched by event type.
 */
package com.valsaro.minebex.reporting.model;

public final class ConfigData {
  public boolean enabled;
  public EventRule[] rules;
}
