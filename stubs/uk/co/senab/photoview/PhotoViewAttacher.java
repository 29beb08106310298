/*
 * Stand-in for PhotoView's PhotoViewAttacher (the served 1.2.4 lacks OnSingleFlingListener and
 * onOutsidePhotoTap; later versions moved package): keeps a display matrix on an ImageView,
 * scales it about a focal point, reports the displayed rect and passes on taps and flings.
 * No pinch-zoom.
 */
package uk.co.senab.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {
    private static final long ZOOM_DURATION_MS = 200;

    private final ImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private OnMatrixChangedListener mMatrixChangeListener;
    private OnPhotoTapListener mPhotoTapListener;
    private OnSingleFlingListener mSingleFlingListener;
    private ValueAnimator mAnimator;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setImageMatrix(mMatrix);

        // Double taps do nothing here, while PhotoView zooms a double-tapped photo in steps by
        // default.
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        handleTap(e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return mSingleFlingListener != null
                                && mSingleFlingListener.onFling(e1, e2, velocityX, velocityY);
                    }
                });
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        mSingleFlingListener = listener;
    }

    /**
     * Ignored while the view has no drawable.
     */
    public void setDisplayMatrix(Matrix matrix) {
        if (mImageView.getDrawable() == null) {
            return;
        }
        cancelAnimation();
        // A null matrix resets to identity through Matrix.set here, where PhotoView throws
        // IllegalArgumentException.
        mMatrix.set(matrix);
        applyMatrix();
    }

    /**
     * Scales to {@code scale} about (focalX, focalY) in view coordinates: the focal point stays
     * where it is. At once the matrix becomes that scale alone, as Matrix.setScale with a pivot
     * does; animated, the current matrix is scaled on, so its translation is kept.
     */
    public void setScale(float scale, final float focalX, final float focalY, boolean animate) {
        // No range check on the scale here, while PhotoView ignores a scale outside its minimum
        // and maximum.
        cancelAnimation();
        if (!animate) {
            scaleTo(scale, focalX, focalY);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(getScale(), scale);
        mAnimator.setDuration(ZOOM_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue() / getScale();
                mMatrix.postScale(factor, factor, focalX, focalY);
                applyMatrix();
            }
        });
        mAnimator.start();
    }

    private void scaleTo(float scale, float focalX, float focalY) {
        mMatrix.setScale(scale, scale, focalX, focalY);
        applyMatrix();
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return (float) Math.hypot(mValues[Matrix.MSCALE_X], mValues[Matrix.MSKEW_Y]);
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * The matrix is used as given, with no fitting of the drawable into the view and no clamping
     * of its translation to the view's edges, both of which PhotoView does.
     */
    private void applyMatrix() {
        mImageView.setImageMatrix(mMatrix);
        RectF rect = getDisplayRect();
        if (rect != null && mMatrixChangeListener != null) {
            mMatrixChangeListener.onMatrixChanged(rect);
        }
    }

    private RectF getDisplayRect() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    private void handleTap(float x, float y) {
        if (mPhotoTapListener == null) {
            return;
        }
        RectF rect = getDisplayRect();
        if (rect != null && rect.width() > 0 && rect.height() > 0 && rect.contains(x, y)) {
            mPhotoTapListener.onPhotoTap(mImageView,
                    (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        } else {
            mPhotoTapListener.onOutsidePhotoTap();
        }
    }

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public interface OnSingleFlingListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }
}
