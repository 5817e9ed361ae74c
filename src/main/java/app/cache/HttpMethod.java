/*
 * Verbs that ApiRequest maps to Volley method codes before sending.
 */
package app.cache;

public enum HttpMethod {
    Get,
    Post,
    Put,
    Delete,
    Patch
}
