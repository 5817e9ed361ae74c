/*
 * Adds nothing to ServerConfig; every getter is inherited, so it can be passed wherever a
 * ServerConfig is expected.
 */
package config;

import android.content.Context;

/**
 * The same server settings as ServerConfig, under the name some callers use.
 */
public class ApiConfig extends ServerConfig {

    public ApiConfig(Context context) {
        super(context);
    }
}
