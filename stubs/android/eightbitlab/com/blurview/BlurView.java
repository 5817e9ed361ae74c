// Stand-in for BlurView, which no registry here serves.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws, under its children, the part of the root view it covers, copied at 1/radius of the size and
 * stretched back with filtering, which blurs it.
 */
public class BlurView extends FrameLayout implements BlurViewFacade {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] rootAt = new int[2], at = new int[2];
    private ViewGroup root;
    private Drawable frameClear;
    /**
     * Here the radius is the factor the copy shrinks by. BlurView passes its radius to a blur
     * algorithm and shrinks the copy by a separate, fixed scale factor.
     */
    private float radius = 16f;
    private Bitmap copy;
    private boolean copying;

    public BlurView(Context context) { this(context, null); }
    public BlurView(Context context, AttributeSet attrs) { super(context, attrs); setWillNotDraw(false); }

    public BlurViewFacade setupWith(ViewGroup rootView) { root = rootView; invalidate(); return this; }
    @Override public BlurViewFacade setFrameClearDrawable(Drawable d) { frameClear = d; invalidate(); return this; }
    @Override public BlurViewFacade setBlurRadius(float r) { radius = r; invalidate(); return this; }

    /**
     * The copy is refreshed only when this view itself draws. BlurView, by default, blurs again
     * before each draw of the root, so it follows changes behind it without being invalidated.
     */
    @Override
    public void draw(Canvas canvas) {
        if (copying) return; // the root being copied holds this view
        if (root != null && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.max(1f, radius);
            int w = Math.max(1, (int) (getWidth() / scale)), h = Math.max(1, (int) (getHeight() / scale));
            if (copy == null || copy.getWidth() != w || copy.getHeight() != h) copy = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas small = new Canvas(copy);
            small.scale(w / (float) getWidth(), h / (float) getHeight());
            root.getLocationInWindow(rootAt);
            getLocationInWindow(at);
            small.translate(rootAt[0] - at[0], rootAt[1] - at[1]);
            if (frameClear != null) frameClear.draw(small);
            copying = true;
            try { root.draw(small); } finally { copying = false; }
            int save = canvas.save();
            canvas.scale(getWidth() / (float) w, getHeight() / (float) h);
            canvas.drawBitmap(copy, 0, 0, paint);
            canvas.restoreToCount(save);
        }
        super.draw(canvas);
    }
}
