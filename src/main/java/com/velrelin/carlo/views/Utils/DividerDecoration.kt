/*
 * Draws a drawable resource as a horizontal divider under each visible RecyclerView child except
 * the last, spanning the parent's width inside its horizontal padding.
 */
package com.velrelin.carlo.views.Utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

class DividerDecoration(context: Context, dividerResId: Int) :
    DividerItemDecoration(context, RecyclerView.VERTICAL) {
    private var divider: Drawable?

    init {
        // A resource that resolves to no drawable leaves divider null, and onDraw then draws
        // nothing.
        divider = ContextCompat.getDrawable(context, dividerResId)
    }

    override fun onDraw(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        // Subtracting one leaves the last visible child without a divider; with no children the
        // range 0 until -1 is empty.
        val childCount = parent.childCount - 1 // Ignore last child
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Example: a child ending at y=200 with an 8px bottom margin and a 2px-tall drawable
            // gets bounds from 208 to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + (divider?.intrinsicHeight ?: 0)
            divider?.setBounds(left, top, right, bottom)
            divider?.draw(canvas)
        }
    }
}
