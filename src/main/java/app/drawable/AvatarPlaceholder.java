/*
 * Draws a circular avatar with centred white initials. Size and font are collected in a Builder,
 * which can come from a Component factory, and are copied into each drawable when it is built.
 * Changing the builder afterwards therefore leaves already built drawables untouched. Real width,
 * height and text size are resolved at draw time, falling back to the bounds wherever a configured
 * value is negative.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Avatar stand-in for a missing or loading image: the initials drawn in white, centred on a circle
 * of the given colour. A negative width or height (for example MATCH_PARENT or WRAP_CONTENT taken
 * from layout params) means no intrinsic size, so the drawable fills the bounds it is given; a
 * negative font size sizes the text to half the smaller side.
 */
public class AvatarPlaceholder extends ShapeDrawable {

    private final Paint textPaint;
    private final String text;
    private final int width;
    private final int height;
    private final int fontSize;

    private AvatarPlaceholder(Builder builder, String text, int color) {
        super(new OvalShape());
        // Null text becomes empty, so draw and getText never see null.
        this.text = text == null ? "" : text;
        this.width = builder.width;
        this.height = builder.height;
        this.fontSize = builder.fontSize;

        // The shape's own paint fills the oval in the requested colour; the text uses a separate
        // paint so it stays white.
        getPaint().setColor(color);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        // Without a font from the builder, the light sans-serif system family is used.
        textPaint.setTypeface(builder.font != null ? builder.font : Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Starts a builder with no size and automatic font size. */
    public static Builder builder() {
        return new Builder();
    }

    /** Creates the factory that hands out builders (kept by the application). */
    public static Component create() {
        return new Component();
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval is drawn first so the text lands on top of it.
        super.draw(canvas);
        Rect r = getBounds();
        int count = canvas.save();
        // Translating to the bounds' corner lets the text use coordinates relative to the
        // drawable; restoreToCount undoes the shift afterwards.
        canvas.translate(r.left, r.top);
        int w = width < 0 ? r.width() : width;
        int h = height < 0 ? r.height() : height;
        // For example, bounds of 96 by 64 with width, height and font size all at -1 give a text
        // size of 32 (the smaller side, 64, halved).
        int size = fontSize < 0 ? Math.min(w, h) / 2 : fontSize;
        textPaint.setTextSize(size);
        // Centres the text vertically on the baseline-corrected midpoint.
        canvas.drawText(text, w / 2f, h / 2f - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the alpha, so the text and the circle fade together.
        textPaint.setAlpha(alpha);
        super.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        // Returns -1 when no width was set, which Drawable treats as having no intrinsic size.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    /**
     * Factory that gives a fresh builder for each placeholder.
     */
    public static final class Component {
        Component() {
        }

        public Builder builder() {
            return new Builder();
        }

        /**
         * Gives a new Builder, just as builder() does.
         */
        public Builder getAvatarFactory() {
            return new Builder();
        }
    }

    /**
     * Configures size and font, then builds placeholders. Every configuration step returns the same
     * builder, so the begin/end steps of the different call styles are interchangeable.
     */
    public static final class Builder {
        /**
         * A value of -1 means not set: width and height then follow the bounds, and the font size
         * follows the smaller side.
         */
        private int width = -1;
        private int height = -1;
        private int fontSize = -1;
        private Typeface font;

        Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder configure() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder setWidth(int width) {
            return width(width);
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder setHeight(int height) {
            return height(height);
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder done() {
            return this;
        }

        /**
         * Returns the builder itself, not a drawable; drawables come from build(text, color).
         */
        public Builder build() {
            return this;
        }

        /**
         * Each call creates a new drawable from the builder's current values, so one builder can
         * produce many placeholders.
         */
        public AvatarPlaceholder build(String text, int color) {
            return new AvatarPlaceholder(this, text, color);
        }

        public AvatarPlaceholder create(String text, int color) {
            return build(text, color);
        }

        public AvatarPlaceholder createPlaceholder(String text, int color) {
            return build(text, color);
        }
    }
}
