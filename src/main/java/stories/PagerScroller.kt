/*
 * Animates ViewPager2 to another item by fake dragging. A ValueAnimator runs from 0 to the total
 * drag distance, and on each frame the pager is fed only the change since the previous frame. The
 * fake drag begins when the animation starts and ends when it ends or is cancelled.
 */
@file:JvmName("PagerScroller")

package stories

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2

/**
 * Scrolls to item over the given duration by fake-dragging the pager one page width per item.
 */
fun ViewPager2.smoothScrollTo(
    item: Int,
    duration: Long,
    interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
    pagePxWidth: Int = width
) {
    // For example, a 1080 px page going from item 2 to item 4 gives 2160 px; going back gives a
    // negative distance.
    val pxToDrag: Int = pagePxWidth * (item - currentItem)
    // A zero distance (same item, or a width of 0 before layout) or a drag already in progress
    // jumps straight to the item without animation.
    if (pxToDrag == 0 || isFakeDragging) {
        setCurrentItem(item, false)
        return
    }
    val animator = ValueAnimator.ofInt(0, pxToDrag)
    var previousValue = 0
    animator.addUpdateListener { valueAnimator ->
        val currentValue = valueAnimator.animatedValue as Int
        val currentPxToDrag = (currentValue - previousValue).toFloat()
        // Negated because dragging the content left moves the pager forward.
        fakeDragBy(-currentPxToDrag)
        previousValue = currentValue
    }
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) { beginFakeDrag() }
        override fun onAnimationEnd(animation: Animator) { endFakeDrag() }
        override fun onAnimationCancel(animation: Animator) { endFakeDrag() }
        override fun onAnimationRepeat(animation: Animator) {}
    })
    animator.interpolator = interpolator
    animator.duration = duration
    animator.start()
}
