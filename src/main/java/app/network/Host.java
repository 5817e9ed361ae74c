/*
 * Alias enum: each constant carries the ApiService it stands for, which network.UrlBuilder passes
 * on when building URLs.
 */
package app.network;

import app.endpoint.ApiService;

/**
 * Services of the API server under the name some callers use; each stands for an ApiService.
 */
public enum Host {
    customer(ApiService.customer);

    private final ApiService service;

    Host(ApiService service) {
        this.service = service;
    }

    public ApiService getService() {
        return service;
    }
}
