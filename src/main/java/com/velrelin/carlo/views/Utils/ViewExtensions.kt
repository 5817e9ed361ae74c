/*
 * Each wrapper passes its receiver as the first argument. The JvmName makes Java callers reach
 * these as ViewExtensions statics, separate from the ViewExtensionsKt helpers they call.
 */
@file:JvmName("ViewExtensions")

package com.velrelin.carlo.views.Utils

import android.content.Context
import android.view.View

// Kotlin callers use the helpers of ViewExtensionsKt (Java statics) as extensions.

fun View.setGone(isGone: Boolean) = ViewExtensionsKt.setGone(this, isGone)

fun View.setInvisible(isInvisible: Boolean) = ViewExtensionsKt.setInvisible(this, isInvisible)

fun Context.dpToPx(dp: Float): Int = ViewExtensionsKt.dpToPx(this, dp)
