// Stand-in for the progressviews library's CircleSegmentBar (not served by a registry): a small
// ring that keeps its progress (0 to 100) and a text and draws both.
package com.natasa.progressviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.natasa.progressviews.utils.ProgressStartPoint;

public class CircleSegmentBar extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int padding;
    private int width;
    private boolean linearGradient;
    private float startDegrees = -90;
    private float progress;
    private String text = "";

    public CircleSegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.argb(80, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.rgb(255, 179, 0));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCircleViewPadding(int padding) {
        this.padding = padding;
    }

    /** The ring's diameter in pixels; the view's size when that is larger. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setWidthProgressBackground(float width) {
        backgroundPaint.setStrokeWidth(width);
    }

    public void setWidthProgressBarLine(float width) {
        progressPaint.setStrokeWidth(width);
    }

    public void setStartPositionInDegrees(ProgressStartPoint start) {
        startDegrees = start.degrees;
    }

    public void setLinearGradientProgress(boolean linearGradient) {
        this.linearGradient = linearGradient;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setText(String text, int textSize, int color) {
        this.text = text;
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(backgroundPaint.getStrokeWidth(), progressPaint.getStrokeWidth());
        float diameter = Math.min(Math.min(getWidth(), getHeight()), width > 0 ? width : Integer.MAX_VALUE);
        float inset = padding + stroke / 2;
        float left = (getWidth() - diameter) / 2 + inset;
        float top = (getHeight() - diameter) / 2 + inset;
        ring.set(left, top, left + diameter - 2 * inset, top + diameter - 2 * inset);
        progressPaint.setShader(linearGradient ? new LinearGradient(ring.left, ring.top, ring.right,
                ring.bottom, Color.rgb(255, 235, 59), Color.rgb(244, 67, 54), Shader.TileMode.CLAMP) : null);
        canvas.drawArc(ring, 0, 360, false, backgroundPaint);
        canvas.drawArc(ring, startDegrees, progress * 360 / 100, false, progressPaint);
        canvas.drawText(text, ring.centerX(), ring.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
