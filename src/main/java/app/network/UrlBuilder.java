/*
 * Adapter that turns a Host into its ApiService and otherwise builds URLs exactly like the
 * endpoint UrlBuilder.
 */
package app.network;

import android.content.Context;

/**
 * The endpoint UrlBuilder, taking a Host for its service.
 */
public class UrlBuilder extends app.endpoint.UrlBuilder {

    public UrlBuilder(Host host, String path, Context context) {
        super(host.getService(), path, context);
    }
}
