/*
 * upload returns success as a boolean; getHeaders feeds URL macro replacement.
 */
package com.valsaro.minebex.reporting;

import java.util.Map;

public interface Uploader {

  boolean upload();

  Map<String, String> getHeaders();
}
