/*
 * Two callbacks reporting how a single image load ended, success or error.
 */
package imageloading;

public interface ImageLoadListener {
    void onSuccess();

    void onError();
}
