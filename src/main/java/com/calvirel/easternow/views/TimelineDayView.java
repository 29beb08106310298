/*
 * Builds one day panel of the conveyor: a wide background image and a label naming the day that
 * begins on it. The background is at least as wide as the screen. It is loaded through Glide with
 * both memory and disk caching turned off. setDay writes the label, while the owning conveyor
 * reads the background view so it can release it.
 */
package com.calvirel.easternow.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calvirel.easternow.R;

/**
 * Composite view for a single day within the TimelineConveyorView.
 */

public class TimelineDayView extends RelativeLayout {

    private ImageView mBackground;
    private Context mContext;
    private TextView mDayBeginsLabel;

    public TimelineDayView(Context context) {
        super(context);
        init(context);
    }

    public TimelineDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.view_timeline_day, this, true);
        // The context must be an Activity so the screen width can be read from its window manager.
        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        mBackground = (ImageView)rootView.findViewById(R.id.timelineBG);
        mBackground.setMinimumWidth(size.x);
        // With both caches off, each panel decodes the large timeline image anew, and a released
        // image is not kept in a cache.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        Glide.with(mContext).load(R.drawable.timeline_lg).apply(options).into(mBackground);

        mDayBeginsLabel = (TextView) rootView.findViewById(R.id.dayBegins);

    }

    public void setDay(String day) {
        // The day name is upper-cased in the default locale and inserted into the day_begins
        // format string.
        mDayBeginsLabel.setText(String.format(mContext.getString(R.string.day_begins), day.toUpperCase()));
    }

    public int getImageHeight() {
        // A view that has not been laid out yet reports a height of 0, the same as the null case.
        return mBackground != null? mBackground.getHeight() : 0;
    }

    public ImageView getDayBackground () {
        return mBackground;
    }

}
