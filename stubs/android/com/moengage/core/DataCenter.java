// Stand-in for the MoEngage SDK, which no registry here serves: it accepts the calls and keeps nothing.
package com.moengage.core;

public enum DataCenter { DATA_CENTER_1, DATA_CENTER_2, DATA_CENTER_3 }
