/*
 * Stand-in for the morphing-button library's LinearProgressButton
 * (com.dd.morphingbutton.impl.LinearProgressButton), which no package registry serves: a
 * MorphingButton that can turn into a bar and fill it from the left as the progress rises.
 */
package com.dd.morphingbutton.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dd.morphingbutton.MorphingButton;

public class LinearProgressButton extends MorphingButton {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private int mProgressCornerRadius;

    public LinearProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void morph(Params params) {
        super.morph(params);
        // A new shape starts without a filled bar
        mProgress = 0;
        invalidate();
    }

    public void morphToProgress(int color, int progressColor, int radius, int width, int height,
                                int duration) {
        morph(Params.create()
                .duration(duration)
                .cornerRadius(radius)
                .width(width)
                .height(height)
                .color(color)
                .colorPressed(color));
        mPaint.setColor(progressColor);
        mProgressCornerRadius = radius;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress > 0 && mProgress <= 100) {
            mRect.set(0, 0, getWidth() * mProgress / 100f, getHeight());
            canvas.drawRoundRect(mRect, mProgressCornerRadius, mProgressCornerRadius, mPaint);
        }
    }
}
