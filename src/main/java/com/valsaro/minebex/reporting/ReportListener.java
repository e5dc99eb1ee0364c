/*
 * Has no methods; ReportManager only checks its listener field against null.
 */
package com.valsaro.minebex.reporting;

public interface ReportListener {

}
