/*
 * Each draw paints a light grey full ring, then a coloured arc over it that starts at the top and
 * sweeps clockwise in proportion to the score out of 100, then the whole-number score as centred
 * text. Each setter stores its value and calls invalidate, so the next onDraw uses it.
 */
package com.belrobex.cloud.projectcloud.view.scoreview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose coloured arc is the score out of 100, with the score written in the middle.
 */
public class ScoreView extends View {

    private float score;
    private float centralTextSize = 40;
    private float strokeWidth = 10;
    private int scoreColor = Color.GREEN;
    /**
     * Puts the score text's baseline this share of half its size below the ring's centre.
     */
    private float centralTextOffset = 0.7f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScore(float score) {
        this.score = score;
        invalidate();
    }

    public void setCentralTextSize(float size) {
        this.centralTextSize = size;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        invalidate();
    }

    public void setScoreColor(int color) {
        this.scoreColor = color;
        invalidate();
    }

    public void setCentralTextOffset(float offset) {
        this.centralTextOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2;
        // The oval is inset by half the stroke because a stroke is centred on its path; for
        // example, width 10 on a 200px view gives an oval from 5 to 195, which keeps the ring
        // inside the view.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(scoreColor);
        // The sweep clamps the score to 0..100: 68 gives 244.8 degrees from -90 (the top), a
        // negative score draws no arc, and 130 draws a full ring.
        canvas.drawArc(oval, -90, 360 * Math.max(0, Math.min(score, 100)) / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(centralTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is (int) score and is not clamped, so 68.9 shows as 68 and 130 as 130. With the
        // defaults the baseline sits 40 * 0.7 / 2 = 14px below the centre.
        canvas.drawText(String.valueOf((int) score), getWidth() / 2f,
                getHeight() / 2f + centralTextSize * centralTextOffset / 2, paint);
    }
}
