/*
 * Process-wide holder for the ReportManager and DelayedRunner, created when InstanceHolder loads;
 * both public fields start null.
 */
package com.valsaro.minebex.reporting;

public final class ReporterHolder {

  public ReportManager reporter;
  public DelayedRunner dispatcher;

  private ReporterHolder() {
  }

  public static final class InstanceHolder {
    private static ReporterHolder instance = new ReporterHolder();

    public static ReporterHolder getInstance() {
      return instance;
    }
  }
}
