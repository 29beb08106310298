/*
 * Shows the full passion map for one moment, zoomed in on that moment's location. onCreate reads
 * the moment identifier from the launching intent and loads the Moment from Database. It then
 * starts the pulse animation and a Glide load of the map drawable. When the drawable arrives, the
 * listener puts it in the image view and attaches a PhotoViewAttacher for pinch and pan. It then
 * sets the display matrix so the moment's point sits at the screen centre before an animated zoom.
 * fetchMoment must run before bindViews, since the load callback reads mMoment.
 */
package com.calvirel.easternow;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.models.Moment;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MapActivity extends AppCompatActivity {
    private static final String TAG = "MapActivity";
    static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %% ID: %d";
    static final String SCALE_TOAST_STRING = "Scaled to: %.2ff";
    static final String FLING_LOG_STRING = "Fling velocityX: %.2f, velocityY: %.2f";
    private PhotoViewAttacher mAttacher;
    private String momentId;
    private Moment mMoment;
    private ImageView mImageView;
    private static final int SCALE_MULTIPLIER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // The key matches the extra MomentActivity puts when its map view is tapped.
        momentId = getIntent().getStringExtra("momentIdentifier");
        fetchMoment();
        bindViews();
    }

    private void fetchMoment() {
        // The read is synchronous, so mMoment is set before the Glide callback can use it.
        mMoment = Database.with(this).getMoment(momentId);
    }

    private void bindViews() {
        mImageView = (ImageView) findViewById(R.id.mapImageView);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        PulsatorLayout pulsator = (PulsatorLayout) findViewById(R.id.pulsator);
        pulsator.start();

        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The attacher is built only once the drawable is ready and placed in the view, so
                // the intrinsic size read below belongs to the loaded map and the matrix applies.
                mImageView.setImageDrawable(resource);
                // The three listeners are attached before the matrix is changed below.
                mAttacher = new PhotoViewAttacher(mImageView);
                mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
                mAttacher.setOnPhotoTapListener(new PhotoTapListener());
                mAttacher.setOnSingleFlingListener(new SingleFlingListener());

                // Location values are used as fractions of the map's size: 0.25 on a 2000 px wide
                // drawable is pixel 500. MomentActivity hides its map, which opens this activity,
                // when the moment has no location.
                float x = mMoment.getLocation().getxPercentage();
                float y = mMoment.getLocation().getyPercentage();

                int height = resource.getIntrinsicHeight();
                int width = resource.getIntrinsicWidth();

                // The screen size, not the view's size, is taken as the target for centring.
                Display d = getWindowManager().getDefaultDisplay();
                Point p = new Point();
                d.getSize(p);
                float pixel_x = x * width;
                float pixel_y = y * height;

                // move the moment's location to the middle of the screen, then zoom around it
                Matrix newMatrix = new Matrix();
                // Example: screen 1080 wide and moment pixel 500 give dx = 540 - 500 = 40, so the
                // pixel lands at x 540.
                newMatrix.preTranslate(p.x / 2f - pixel_x, p.y / 2f - pixel_y);

                mAttacher.setDisplayMatrix(newMatrix);
                // Zooms by SCALE_MULTIPLIER around the moment's pixel, now in the middle, animated.
                mAttacher.setScale(SCALE_MULTIPLIER, p.x / 2f, p.y / 2f, true);


                // Returning false lets Glide go on to deliver the drawable to its target as well.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure no attacher is built, mAttacher stays null, and Glide's own failure
                // handling runs.
                return false;
            }
        };

        Glide.with(this)
                .load(R.drawable.passion_map)
                .listener(listener)
                .into(mImageView);
    }


    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
        }

        @Override
        public void onOutsidePhotoTap() {
        }
    }

    private class SingleFlingListener implements PhotoViewAttacher.OnSingleFlingListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Returning true marks every single fling as handled by this listener.
            return true;
        }
    }

    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
        }
    }

    private Matrix getMatrix(float x, float y, int height, int width) {
        Matrix newMatrix = new Matrix();

        Display d = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        float half_screen_width = (float) p.x / 2;

        Log.d(TAG, "map x/y: " + width + "/" + height);
        Log.d(TAG, "screen x/y: " + p.x + "/" + p.y);
        Log.d(TAG, "half_screen_width: " + half_screen_width);

        // center image
        float dx = (0 - (width * x)) + half_screen_width;
        float dy = (0 - (height * y)) + 270f;
        newMatrix.preTranslate(dx, dy);

        // zoom in
        newMatrix.postScale(1.25f, 1.25f);

        return newMatrix;
    }
}
