/*
 * Root of the config payload; a null data field turns off event reporting.
 */
package com.valsaro.minebex.reporting.model;

public class ConfigResponse {
  public ConfigData data;
}
