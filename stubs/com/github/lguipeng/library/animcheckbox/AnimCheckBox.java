/*
 * Stand-in for the AnimCheckBox library view (not served by any registry): a round check box that
 * draws a grey outline when unchecked and a filled green circle with a white tick when checked;
 * a click toggles it.
 */
package com.github.lguipeng.library.animcheckbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

public class AnimCheckBox extends View {
    private static final int DEFAULT_SIZE_DP = 32;
    private static final long ANIM_DURATION_MS = 250;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();
    private final Path mTickPart = new Path();
    private boolean mChecked;
    // Fraction of the tick drawn, 0..1; below 1 only while the check animation runs.
    private float mTickProgress = 1f;
    private ValueAnimator mAnimator;

    public AnimCheckBox(Context context) {
        this(context, null);
    }

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // A click toggles the box, as on any check box.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!mChecked, true);
            }
        });
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mChecked = checked;
        mTickProgress = 1f;
        if (checked && animate) {
            // Draws the tick stroke in over a short animation.
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(ANIM_DURATION_MS);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mTickProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mTickProgress = 0f;
            mAnimator.start();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2f, size / 12f);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = size / 2f - stroke / 2f;
        mPaint.setStrokeWidth(stroke);

        if (!mChecked) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, radius, mPaint);
            return;
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        canvas.drawCircle(cx, cy, radius + stroke / 2f, mPaint);

        float left = cx - size / 2f;
        float top = cy - size / 2f;
        mTick.reset();
        mTick.moveTo(left + size * 0.28f, top + size * 0.52f);
        mTick.lineTo(left + size * 0.44f, top + size * 0.68f);
        mTick.lineTo(left + size * 0.72f, top + size * 0.36f);
        PathMeasure measure = new PathMeasure(mTick, false);
        mTickPart.reset();
        measure.getSegment(0f, measure.getLength() * mTickProgress, mTickPart, true);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(mTickPart, mPaint);
    }
}
