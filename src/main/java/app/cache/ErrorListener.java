/*
 * Failure callback from ApiRequest; the message is null for NetworkError.
 */
package app.cache;

public interface ErrorListener {
    public void onError(ErrorType errorType, String errorMessage);
}
