/*
 * Draws three arcs clockwise from the top, each set further inside by the stroke widths of the
 * arcs outside it. A value of 50 sweeps 180 degrees, and values above 100 are capped at a full
 * circle.
 */
package com.db.circularcounter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the circular counter meter, which no registry serves: three concentric arcs, each
 * with its own width, colour and value; a value is a percentage of the full circle.
 */
public class CircularCounter extends View {
    private final Paint[] paints = new Paint[3];
    private final int[] values = new int[3];
    private final RectF bounds = new RectF();

    public CircularCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < paints.length; i++) {
            paints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            paints[i].setStyle(Paint.Style.STROKE);
        }
    }

    private CircularCounter width(int arc, float width) {
        paints[arc].setStrokeWidth(width);
        return this;
    }

    private CircularCounter color(int arc, int color) {
        paints[arc].setColor(color);
        return this;
    }

    public CircularCounter setFirstWidth(float width) {
        return width(0, width);
    }

    public CircularCounter setFirstColor(int color) {
        return color(0, color);
    }

    public CircularCounter setSecondWidth(float width) {
        return width(1, width);
    }

    public CircularCounter setSecondColor(int color) {
        return color(1, color);
    }

    public CircularCounter setThirdWidth(float width) {
        return width(2, width);
    }

    public CircularCounter setThirdColor(int color) {
        return color(2, color);
    }

    public void setValues(int first, int second, int third) {
        values[0] = first;
        values[1] = second;
        values[2] = third;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 0;
        for (int i = 0; i < paints.length; i++) {
            inset += paints[i].getStrokeWidth();
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(bounds, -90, Math.min(values[i], 100) * 3.6f, false, paints[i]);
            inset += paints[i].getStrokeWidth();
        }
    }
}
