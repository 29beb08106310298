/*
 * Shows a two-day strip that the code scrolls to a time of day, with a pin raised above the strip.
 * The strip cannot be scrolled by hand. setDisplayedMoment refills the strip with two
 * TimelineDayView panels and labels them from a day offset. It then starts a delayed smooth scroll
 * and moves the pin vertically according to the time. setupPreview shows fixed labels with the pin
 * hidden. cleanup releases the background images and the scroller and must be the last call.
 */
package com.calvirel.easternow.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvirel.easternow.R;

/**
 * Composite view that allows a (potentially) seamless animation from one day to the next.
 */

public class TimelineConveyorView extends RelativeLayout {

    private static final String TAG = "TimelineConveyor";
    private RelativeLayout scrolling_container;
    private TimelineDayView firstDay;
    private TimelineDayView secondDay;
    private LinearLayout scrollingLayout;
    /**
     * This starts as the screen width in pixels and can later grow to the measured width of the
     * first day panel. It drives both the scroll distance and the pin offset.
     */
    private int initialDayWidth = 0;
    private HorizontalScrollView horizScroller;
    private ImageView eventPin;
    private Context mContext;

    public TimelineConveyorView(Context context) {
        super(context);
        init(context);
    }

    public TimelineConveyorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.view_timeline, this, true);
        firstDay = new TimelineDayView(mContext);
        secondDay = new TimelineDayView(mContext);
        // The context must be an Activity, because the screen size comes from its window manager.
        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        initialDayWidth = size.x;

        horizScroller = (HorizontalScrollView) rootView.findViewById(R.id.horiz_scroller);
        scrollingLayout = (LinearLayout) rootView.findViewById(R.id.scrollingLayout);
        scrolling_container = (RelativeLayout) rootView.findViewById(R.id.scrolling_container);

        // swallow touches so the user can't scroll the timeline by hand
        horizScroller.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch, so the scroll position changes only through
                // autoSmoothScroll.
                return true;
            }
        });

        eventPin = (ImageView) rootView.findViewById(R.id.eventPin);
    }

    public void setDisplayedMoment (int hours, int minutes, int dayOffset) {
        eventPin.setVisibility(View.VISIBLE);
        // The same two panels are detached and re-added each time, so repeated calls never stack
        // extra days.
        scrollingLayout.removeAllViews();
        scrollingLayout.addView(firstDay);
        scrollingLayout.addView(secondDay);

        // use the measured day width once it is larger than the screen width
        initialDayWidth = firstDay.getWidth() > initialDayWidth? firstDay.getWidth() : initialDayWidth;
        // Noon maps to 0, and each hour adds 1/24. For example, 18:30 gives (6 + 0.5) / 24 ≈
        // 0.271. The time 09:00 gives -3/24 = -0.125, and after the wrap below that becomes 0.875.
        // With hours from 0 to 23 the result always lies in [0, 1).
        float percentOfDay = ((hours - 12) + (minutes / 60.0f)) / 24.0f;

        if (percentOfDay < 0)
            percentOfDay += 1.0f;

        // Times from 00:00 to 11:59 map to 0.5 or more and label the panels with dayOffset and the
        // next day. Times from 12:00 to 23:59 use the two days after dayOffset instead.
        if (percentOfDay > .4999f) { // exactly half a day counts as the first case
            firstDay.setDay(dayFromOffset(dayOffset));
            secondDay.setDay(dayFromOffset(dayOffset + 1));
        }
        else {
            firstDay.setDay(dayFromOffset(dayOffset + 1));
            secondDay.setDay(dayFromOffset(dayOffset + 2));
        }

        // This is an absolute x position, not a relative step. For example, a 1080-pixel day width
        // at 18:30 scrolls to about 1080 × 0.271 ≈ 292.
        float rawscrollby = initialDayWidth * percentOfDay;
        autoSmoothScroll((int) rawscrollby);

        // With a 1080-pixel day width the padding is 243, the image height is 48, and the
        // subtracted value is 38.
        int padding = (int) (initialDayWidth * .225);
        int imgheight = (int) (initialDayWidth * 0.04509333f);
        int halfImgHeight = imgheight - 10;
        Log.d(TAG, halfImgHeight + " padding on  " + padding);

        // mod is the distance of the time from the nearest noon, folded at midnight. 0.875 becomes
        // 0.125, while 0.271 stays 0.271, so the pin is highest at 0.5, which is midnight.
        float mod = percentOfDay >= 0 && percentOfDay <= .5 ? percentOfDay :  percentOfDay > .5 ? 1 - percentOfDay : percentOfDay;
        float transByPercent = (padding * 1.70f) * mod * -1f;
        Log.d(TAG, "pinTransY " + transByPercent);
        transByPercent -= halfImgHeight;
        Log.d(TAG, "pinTransY " + transByPercent);
        // Continuing the 1080-pixel example at 18:30: -(243 × 1.7 × 0.271) − 38 ≈ -150. A negative
        // value moves the pin up.
        eventPin.setTranslationY(transByPercent);
    }

    public void setupPreview () {
        scrollingLayout.removeAllViews();
        scrollingLayout.addView(firstDay);
        scrollingLayout.addView(secondDay);
        firstDay.setDay("Monday");
        secondDay.setDay("Tuesday");
        // INVISIBLE hides the pin but keeps its space, so the layout does not shift between
        // preview and live display.
        eventPin.setVisibility(View.INVISIBLE);
    }

    /**
     * The value goes to smoothScrollTo as an absolute position, so repeated calls with the same
     * value do not add up. The scroll runs 100 ms after it is posted.
     */
    public void autoSmoothScroll (final int scrollBy) {
        horizScroller.postDelayed(new Runnable() {
            @Override
            public void run() {
                // cleanup may have released the scroller in the meantime
                if (horizScroller != null) {
                    horizScroller.smoothScrollTo(scrollBy, 0);
                }
            }
        }, 100);
    }

    /**
     * Call this last: the scroller is removed and set to null, and a pending autoSmoothScroll task
     * then does nothing.
     */
    public void cleanup () {
        // release the background images
        firstDay.getDayBackground().setImageResource(0);
        secondDay.getDayBackground().setImageResource(0);
        // This detaches the scroller's children, which means the strip stays empty after cleanup.
        horizScroller.removeAllViews();
        horizScroller = null;


    }

    /**
     * setDisplayedMoment can ask for offsets up to dayOffset + 2. Offsets 7 and 8 wrap to Sunday
     * and Monday; for example, dayOffset 6 in the afternoon gives Sunday and Monday. Offsets
     * outside 0 to 8 fall through to the final return.
     */
    private String dayFromOffset (int offset) {
        switch (offset) {
            case 0:
            case 7:
                return "Sunday";
            case 1:
            case 8:
                return "Monday";
            case 2:
                return "Tuesday";
            case 3:
                return "Wednesday";
            case 4:
                return "Thursday";
            case 5:
                return "Friday";
            case 6:
                return "Saturday";
        }
        return "";
    }
}
