/*
 * Outcome callbacks for one SvgLoader.load call; the image itself is not passed.
 */
package svg;

public interface SvgLoadListener {
    void onResourceReady();

    void onLoadFailed();
}
