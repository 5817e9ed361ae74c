/*
 * Receives the parsed data and the reply's "message", cast to S.
 */
package app.cache;

public interface SuccessListener<T, S> {
    public void onSuccess(T t, S s);
}
