/*
 * Rotates pager pages about their shared edge, 45 degrees per page of offset; position -0.5 gives
 * -22.5 degrees.
 */
package stories

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Page transformer of the story pager: pages turn like the faces of a cube around their shared
 * edge.
 */
class ListItem : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.cameraDistance = page.width * 20f
        page.pivotX = if (position < 0f) page.width.toFloat() else 0f
        page.pivotY = page.height * 0.5f
        // Pages a full page away or more are reset flat.
        page.rotationY = if (abs(position) >= 1f) 0f else 45f * position
    }
}
