/*
 * Shows one timeline row with a day's title beside its two-digit day of month and short month
 * name. A caller first passes a start date to setDayDate, then a Day to setDay. setDay shifts the
 * stored date by the day's offset and then fills the three labels through setupDisplay. Each
 * setDay adds its offset to whatever date is stored at that moment.
 */
package com.calvirel.easternow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvirel.easternow.R;
import com.calvirel.easternow.app.EasterNowApplication;
import com.calvirel.easternow.models.Day;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DayTimelineItemView extends RelativeLayout {

    /**
     * These formatters are static, so every row shares them. With "dd" and "MMM", March 29 moved
     * by an offset of 3 shows as "01" and "Apr".
     */
    private static SimpleDateFormat dateft = new SimpleDateFormat("dd");
    private static SimpleDateFormat monthft = new SimpleDateFormat("MMM");

    private Context mContext;
    private Day mDay;
    private TextView day;
    private TextView dayDate;
    private TextView dayMonth;
    private Date startDate;


    public DayTimelineItemView(Context context) {
        super(context);
        init(context);
    }

    public DayTimelineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setDayDate (Date startDate) {
        this.startDate = startDate;
    }

    public void setDay (Day day) {
        mDay = day;

        // Just for display
        Calendar cal = Calendar.getInstance();
        // startDate must already be set through setDayDate, or setTime gets null. The shifted date
        // replaces the stored one, so the labels show the day's own date.
        cal.setTime(startDate);
        cal.add(Calendar.DATE, mDay.getDayOffset());
        startDate = cal.getTime();

        setupDisplay();
    }

    private void init (Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(
                        R.layout.view_day_timeline_item, this, true);

        dayDate = (TextView)rootView.findViewById(R.id.dayDate);
        day = (TextView)rootView.findViewById(R.id.day);
        dayMonth = (TextView)rootView.findViewById(R.id.dayMonth);

        // The application context must be an EasterNowApplication, because the bold title typeface
        // is read from it.
        day.setTypeface(((EasterNowApplication)context.getApplicationContext()).LORA_BOLD);
    }

    public void setupDisplay () {
        day.setText(mDay.getTitle());
        dayMonth.setText(monthft.format(startDate));
        dayDate.setText(dateft.format(startDate));
    }
}
