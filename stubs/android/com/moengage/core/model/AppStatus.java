// Stand-in for the MoEngage SDK, which no registry here serves.
package com.moengage.core.model;

public enum AppStatus {
    INSTALL,
    UPDATE
}
