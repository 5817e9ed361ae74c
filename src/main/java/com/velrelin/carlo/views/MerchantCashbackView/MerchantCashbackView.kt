/*
 * Shows one of two cashback containers, chosen by the cashback string, and can shrink the shown
 * container down to just its icon. updateCashback is the entry point. Each call first runs
 * resetWidthAnimation, which removes any pending shrink, cancels any running animator, shows the
 * texts again and restores saved widths, so every update starts from the layout's original state.
 * scheduleWidthAnimation saves the container's layout width, then posts a runnable on the text
 * view. After 1000 ms that runnable hides the text and animates the container width over 500 ms
 * down to the icon width plus 20 dp.
 */
package com.velrelin.carlo.views.MerchantCashbackView

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ids.ViewIds
import com.velrelin.carlo.R
import com.velrelin.carlo.views.Utils.dpToPx

class MerchantCashbackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kept together with pendingShrinkView, because removeCallbacks has to be called on the same
     * view the runnable was posted to.
     */
    private var pendingShrink: Runnable? = null
    private var pendingShrinkView: View? = null
    private var shrinkAnimator: ValueAnimator? = null
    /**
     * Layout-param widths saved before shrinking, one entry per container. These may be the
     * MATCH_PARENT or WRAP_CONTENT constants rather than pixel widths.
     */
    private val originalWidths = HashMap<ConstraintLayout, Int>()

    init {
        // Inflate the layout
        LayoutInflater.from(context).inflate(R.layout.shop_cashback_status, this, true)
    }

    private fun resetWidthAnimation() {
        pendingShrink?.let { pendingShrinkView?.removeCallbacks(it) }
        pendingShrink = null
        pendingShrinkView = null
        shrinkAnimator?.cancel()
        shrinkAnimator = null
        // Both texts are made visible again because a finished shrink leaves one of them GONE.
        findViewById<TextView>(ViewIds.noCasbackText).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.cashBackText).visibility = View.VISIBLE
        for ((layout, width) in originalWidths) {
            val layoutParams = layout.layoutParams
            layoutParams.width = width
            layout.layoutParams = layoutParams
        }
        originalWidths.clear()
    }

    fun updateCashback(cashback: String?, isNoCashback: Boolean) {
        resetWidthAnimation()
        // "-1" hides both containers and "0" shows the no-cashback one. Any other value, null
        // included, goes to the cashback branch and is formatted into R.string.cashback.
        if (cashback == "-1") {
            // Hide both layouts
            findViewById<ConstraintLayout>(ViewIds.containerLayout).visibility = View.GONE
            findViewById<ConstraintLayout>(ViewIds.containerCashback).visibility = View.GONE

        } else if (cashback=="0"){
            // When there is no cashback
            findViewById<ConstraintLayout>(ViewIds.containerCashback).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ViewIds.containerLayout).visibility = View.GONE
            //find the required views
            val text = findViewById<TextView>(ViewIds.noCasbackText)
            val textImg = findViewById<AppCompatImageView>(ViewIds.noCashbackImg)
            val container = findViewById<ConstraintLayout>(ViewIds.containerCashback)

            // implement width animation
            if (isNoCashback){
                // isNoCashback only decides whether the shrink runs; the container shown depends
                // only on the cashback value.
                scheduleWidthAnimation(text,textImg,container)
            }

        }
        else {
            // Cashback available → show cashback layout
            findViewById<ConstraintLayout>(ViewIds.containerCashback).visibility = View.GONE
            findViewById<ConstraintLayout>(ViewIds.containerLayout).visibility = View.VISIBLE
            val text = findViewById<TextView>(ViewIds.cashBackText)
            val imgCashBack = findViewById<AppCompatImageView>(ViewIds.imgCashBack)
            val container = findViewById<ConstraintLayout>(ViewIds.containerLayout)
            findViewById<TextView>(ViewIds.cashBackText).text = context.resources.getString(
                R.string.cashback,cashback)

            // implement width animation
            if (isNoCashback){
                scheduleWidthAnimation(text,imgCashBack,container)
            }

        }

    }

    // animation helper method
    private fun scheduleWidthAnimation(text: View, image: View, parentLayout: ConstraintLayout) {
        // getOrPut keeps the first width recorded, so the saved width is never overwritten by an
        // already shrunk value before a reset.
        originalWidths.getOrPut(parentLayout) { parentLayout.layoutParams.width }
        val shrink = Runnable {
            pendingShrink = null
            pendingShrinkView = null
            // Uses the measured on-screen width rather than the layout param, so the animation
            // starts from what is actually drawn.
            val startWidth = parentLayout.width
            text.visibility = View.GONE

            // Example: with a 48 px image and dpToPx(20f) giving 40 px, the target is 88 px. A 300
            // px container then animates from 300 to 88.
            val endWidth =  image.width + context.dpToPx(20f)

            shrinkAnimator = ValueAnimator.ofInt(startWidth, endWidth).apply {
                duration = 500L
                addUpdateListener { animator ->
                    val layoutParams = parentLayout.layoutParams
                    // Each frame writes the width back and reassigns the params so the container
                    // is laid out again at the new size.
                    layoutParams.width = animator.animatedValue as Int
                    parentLayout.layoutParams = layoutParams
                }
                start()
            }
        }
        pendingShrink = shrink
        pendingShrinkView = text
        text.postDelayed(shrink, 1000L)
    }
}
