// Stand-in for the MoEngage SDK, which no registry here serves: it accepts the calls and keeps nothing.
package com.moengage.core.config;

public class LogConfig {
    public LogConfig(int level, boolean isEnabledForReleaseBuild) { }
}
