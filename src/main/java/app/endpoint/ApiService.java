/*
 * Lists the API services. UrlBuilder puts name() directly into the URL, so renaming a constant
 * changes the URL.
 */
package app.endpoint;

/**
 * Services of the API server; each one's name is its URL segment.
 */
public enum ApiService {
    customer
}
