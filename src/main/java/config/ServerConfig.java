/*
 * Holds a Context and reads both URLs from string resources at every call, so they follow whatever
 * resources are in use.
 */
package config;

import android.content.Context;

import com.velrelin.carlo.R;

/**
 * Reads the server's base URL and the base URL of its images from the app's resources.
 */
public class ServerConfig {
    private final Context context;

    public ServerConfig(Context context) {
        this.context = context;
    }

    /**
     * Base URL of the API server, ending with "/".
     */
    public String getBaseUrl() {
        return context.getString(R.string.api_base_url);
    }

    /**
     * Base URL that image names are appended to, ending with "/".
     */
    public String getImageBaseUrl() {
        return context.getString(R.string.image_base_url);
    }
}
