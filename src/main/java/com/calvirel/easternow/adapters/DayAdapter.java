/*
 * Binds a list of day items to rows showing a title, a day-of-month number and a month
 * abbreviation, each row holding a nested list of that day's moments. A row's date is the shared
 * base Calendar moved by the day's offset. Negative offsets instead take their date from
 * AlarmReceiver's date map for the shifted year.
 */
package com.calvirel.easternow.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvirel.easternow.R;
import com.calvirel.easternow.models.Day;
import com.calvirel.easternow.models.DayListItem;
import com.calvirel.easternow.receivers.AlarmReceiver;
import com.calvirel.easternow.utilities.Font;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {

    /**
     * Static formatters shared by every adapter instance: two-digit day of month and short month
     * name in the default locale.
     */
    private static SimpleDateFormat dateft = new SimpleDateFormat("dd");
    private static SimpleDateFormat monthft = new SimpleDateFormat("MMM");

    private List<DayListItem> mDayList;
    private Calendar mCalendar;

    public DayAdapter(List<DayListItem> dayList, Calendar calendar) {
        mDayList = dayList;
        mCalendar = calendar;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View dayView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.day_item, parent, false);

        return new DayViewHolder(dayView);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        Day day = mDayList.get(position).getDay();

        // Copies the base date into a new Calendar so that adding the offset never moves the
        // shared mCalendar; a base on the 10th with offset 3 gives the 13th, shown as "13".
        Calendar dayDate = Calendar.getInstance();
        dayDate.setTime(mCalendar.getTime());
        dayDate.add(Calendar.DAY_OF_MONTH, day.getDayOffset());

        Date d = dayDate.getTime();

        // For a negative offset, the summed date is replaced by the map entry for that offset,
        // keyed by the year of the shifted date, so the shown date comes from the map rather than
        // from the sum.
        if (day.getDayOffset() < 0) {
            d.setTime(AlarmReceiver.getDateMap(dayDate.get(Calendar.YEAR)).get(day.getDayOffset()).getTime());
        }

        holder.titleTx.setText(day.getTitle());
        holder.dateTx.setText(dateft.format(d));
        holder.monthTx.setText(monthft.format(d));

        // A nested moment list is attached only when the day has at least one moment; a recycled
        // row drops the list of the day it showed before.
        if (day.getMoments() != null && !day.getMoments().isEmpty()) {
            MomentAdapter adapter = new MomentAdapter(day.getMoments());

            holder.momentRV.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            holder.momentRV.setAdapter(null);
        }

        // Apply fonts
        holder.titleTx.setTypeface
                (Font.getTypeFace(holder.titleTx.getContext(), Font.WORK_SANS_LIGHT));
        holder.dateTx.setTypeface
                (Font.getTypeFace(holder.dateTx.getContext(), Font.OPEN_SANS_LIGHT));
        holder.monthTx.setTypeface
                (Font.getTypeFace(holder.monthTx.getContext(), Font.OPEN_SANS_REGULAR));
    }

    @Override
    public int getItemCount() {
        return mDayList.size();
    }

    /**
     * Caches the row's three labels and its nested moment list, found once when the row is
     * inflated and reused on every rebind.
     */
    class DayViewHolder extends RecyclerView.ViewHolder {
        private TextView monthTx;
        private TextView dateTx;
        private TextView titleTx;
        private RecyclerView momentRV;

        DayViewHolder(View itemView) {
            super(itemView);
            monthTx = (TextView) itemView.findViewById(R.id.month_tx);
            dateTx = (TextView) itemView.findViewById(R.id.date_tx);
            titleTx = (TextView) itemView.findViewById(R.id.title_tx);
            momentRV = (RecyclerView) itemView.findViewById(R.id.moment_list);
        }
    }
}
