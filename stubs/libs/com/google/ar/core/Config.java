/* Stand-in for ARCore (com.google.ar.core), a device API that needs an AR camera and native code: 
 * a session's settings. */
package com.google.ar.core;

public class Config {
    public enum PlaneFindingMode { DISABLED, HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL }

    private PlaneFindingMode planeFindingMode = PlaneFindingMode.HORIZONTAL;

    public Config(Session session) { }

    public PlaneFindingMode getPlaneFindingMode() { return planeFindingMode; }

    public Config setPlaneFindingMode(PlaneFindingMode mode) {
        planeFindingMode = mode;
        return this;
    }
}
