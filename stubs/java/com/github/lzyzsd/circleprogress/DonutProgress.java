/*
 * Stand-in for the circleprogress library's DonutProgress, which no registry here serves: a ring
 * with its finished part drawn in proportion to the progress (0 to 100) and a text in its middle.
 * Only the members that the app calls are here.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private static final int MAX = 100;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private int textColor = Color.rgb(66, 145, 241);
    private int finishedStrokeColor = Color.rgb(66, 145, 241);
    private int unfinishedStrokeColor = Color.rgb(204, 204, 204);
    private String text = "";

    public DonutProgress(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to View here; the library's DonutProgress also reads its own
     * styling attributes from it, so colours and sizes set in XML have no effect in this stub.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        ring.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(finishedStrokeColor);
        canvas.drawArc(ring, -90, 360f * progress / MAX, false, ringPaint);
        if (text != null) {
            textPaint.setColor(textColor);
            textPaint.setTextSize(size / 9f);
            canvas.drawText(text, size / 2, (size - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
        }
    }
}
