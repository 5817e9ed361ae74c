/*
 * Produces a cheap blur by working on a bitmap an eighth of the size. A box blur runs over rows
 * and then columns, together averaging a 9 by 9 neighbourhood, and the result is scaled to the
 * requested size.
 */
package app.stories

import android.graphics.Bitmap

/**
 * Blurs a story image for the page background: the bitmap is shrunk, box-blurred and scaled back
 * up to the given size.
 */
object BitmapBlur {
    private const val SCALE = 8
    private const val RADIUS = 4

    /**
     * The parameters come height before width. Every size is clamped to at least 1 pixel; for
     * example, a 1080 by 1920 bitmap is blurred at 135 by 240, and the source bitmap is left
     * unchanged.
     */
    @JvmStatic
    fun blur(bitmap: Bitmap, height: Int, width: Int): Bitmap {
        val w = maxOf(1, bitmap.width / SCALE)
        val h = maxOf(1, bitmap.height / SCALE)
        val small = Bitmap.createScaledBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false), w, h, true)
        val pixels = IntArray(w * h)
        small.getPixels(pixels, 0, w, 0, 0, w, h)
        boxBlur(pixels, w, h, true)
        boxBlur(pixels, w, h, false)
        val blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        return Bitmap.createScaledBitmap(blurred, maxOf(1, width), maxOf(1, height), true)
    }

    // One pass of a box blur along rows (horizontal) or columns.
    private fun boxBlur(pixels: IntArray, w: Int, h: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        val line = IntArray(length)
        for (l in 0 until lines) {
            // The line is copied first, so each average reads original values rather than ones
            // already written in this pass.
            for (i in 0 until length) line[i] = pixels[if (horizontal) l * w + i else i * w + l]
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                // Near the edges the window is cut short and n counts only the pixels inside it,
                // so at i = 0 five pixels are averaged.
                for (k in maxOf(0, i - RADIUS)..minOf(length - 1, i + RADIUS)) {
                    val c = line[k]
                    // ushr keeps the alpha byte unsigned.
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff; n++
                }
                pixels[if (horizontal) l * w + i else i * w + l] =
                    ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }
}
