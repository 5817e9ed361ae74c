// Stand-in for TextDrawable, which no registry here serves.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

/** A shape filled with one colour, with the text centred on it; font size -1 means half the smaller side. */
public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int fontSize;

    private TextDrawable(Builder b, Shape shape, String text, int color) {
        super(shape);
        this.text = text;
        fontSize = b.fontSize;
        getPaint().setColor(color);
        setIntrinsicWidth(b.width);
        setIntrinsicHeight(b.height);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(b.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IShapeBuilder builder() { return new Builder(); }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // Text size here always follows the drawn bounds; the library's TextDrawable takes the
        // configured width and height where they are set, and falls back to the bounds only for a
        // side left unset.
        textPaint.setTextSize(fontSize < 0 ? Math.min(r.width(), r.height()) / 2f : fontSize);
        canvas.drawText(text, r.centerX(), r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public interface IConfigBuilder {
        IConfigBuilder width(int width);
        IConfigBuilder height(int height);
        IConfigBuilder fontSize(int size);
        IConfigBuilder useFont(Typeface font);
        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();
        TextDrawable buildRound(String text, int color);
    }

    public static class Builder implements IConfigBuilder, IShapeBuilder {
        private int width = -1, height = -1, fontSize = -1;
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);

        @Override public IConfigBuilder width(int width) { this.width = width; return this; }
        @Override public IConfigBuilder height(int height) { this.height = height; return this; }
        @Override public IConfigBuilder fontSize(int size) { fontSize = size; return this; }
        @Override public IConfigBuilder useFont(Typeface font) { this.font = font; return this; }
        @Override public IShapeBuilder endConfig() { return this; }
        @Override public IConfigBuilder beginConfig() { return this; }
        @Override public TextDrawable buildRound(String text, int color) { return new TextDrawable(this, new OvalShape(), text, color); }
    }
}
