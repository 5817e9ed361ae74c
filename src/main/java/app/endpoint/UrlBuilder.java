/*
 * Holds a service, a path and a context, and assembles the URL only when asked, reading the base
 * URL from ServerConfig on every call.
 */
package app.endpoint;

import android.content.Context;

import config.ServerConfig;

/**
 * Builds an endpoint URL: the server's base URL, the service segment, "/", then the path.
 */
public class UrlBuilder {
    private final ApiService service;
    private final String path;
    private final Context context;

    public UrlBuilder(ApiService service, String path, Context context) {
        this.service = service;
        this.path = path;
        this.context = context;
    }

    // e.g. http://127.0.0.1:8089/customer/login
    public String build() {
        // No separator is added after the base URL, so the base URL must already end with "/".
        return new ServerConfig(context).getBaseUrl() + service.name() + "/" + path;
    }

    // The same endpoint URL as build().
    public String buildPath() {
        return build();
    }
}
