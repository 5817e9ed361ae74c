// Stand-in for BlurView, which no registry here serves.
package eightbitlab.com.blurview;

import android.graphics.drawable.Drawable;

/**
 * Only these two setters exist. BlurView's facade also offers others, such as setOverlayColor and
 * setBlurAutoUpdate.
 */
public interface BlurViewFacade {
    BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable);
    BlurViewFacade setBlurRadius(float radius);
}
