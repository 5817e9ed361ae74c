// Stand-in for the MoEngage SDK, which no registry here serves: it accepts the calls and keeps nothing.
package com.moengage.core;

import android.app.Application;

import com.moengage.core.config.*;

public class MoEngage {
    public static void initialiseDefaultInstance(MoEngage moEngage) { }

    public static class Builder {
        public Builder(Application application, String appId) { }
        public Builder configureNotificationMetaData(NotificationConfig config) { return this; }
        public Builder configureLogs(LogConfig config) { return this; }
        public Builder configureFcm(FcmConfig config) { return this; }
        public Builder setDataCenter(DataCenter dataCenter) { return this; }
        public MoEngage build() { return new MoEngage(); }
    }
}
