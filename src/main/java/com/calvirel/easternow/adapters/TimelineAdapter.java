/*
 * Feeds a list view a mixed list of Day and Moment Realm objects, drawing days with a day timeline
 * view and moments with a moment timeline view. Two view types keep recycled rows matched to their
 * kind, and day rows are disabled, so only moment rows respond to clicks. The list is held both in
 * mList, which getView reads, and in ArrayAdapter's own storage, which getItem, getCount and the
 * view type read; refill replaces both.
 */
package com.calvirel.easternow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calvirel.easternow.R;
import com.calvirel.easternow.models.Day;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.views.DayTimelineItemView;
import com.calvirel.easternow.views.MomentTimelineItemView;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TimelineAdapter extends ArrayAdapter {
    private static final String TAG = "TimelineAdapter";

    private Context mContext;
    private List<RealmObject> mList;
    private Calendar mCal;
    private List<Integer> dayIndeces = new ArrayList<>();

    public TimelineAdapter(Context context, int resource) {
        super(context, resource);
    }

    public TimelineAdapter(Context context, List<RealmObject> list, Calendar cal) {
        super(context, R.layout.item_day, list);
        mContext = context;
        mList = list;
        mCal = cal;
        parseDayIndecesFromList(list);
    }

    /**
     * Collects the position of each Day and then reverses the order, so a list of Day, Moment,
     * Moment, Day yields 3 and then 0; it appends to dayIndeces without clearing it first.
     */
    private void parseDayIndecesFromList(List<RealmObject> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Day) {
                dayIndeces.add(i);
            }
        }
        Collections.reverse(dayIndeces);
    }

    @Override
    public int getItemViewType(int position) {
        if(getItem(position) instanceof Day)
            return 0;
        else
            return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        RealmObject obj = mList.get(position);
        boolean isDay = getItemViewType(position) == 0;
        Day day = isDay ? (Day) obj : null;
        Moment moment = !isDay ? (Moment) obj : null;

        // The list view hands back a convertView only of the same view type, so a recycled row
        // already has the right layout and a ViewHolder tag.
        if (convertView == null) {
            convertView = getInflatedLayoutForType(getItemViewType(position));
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Look up the sub views
        if (isDay) {
            holder.dayItem = (DayTimelineItemView) convertView.findViewById(R.id.dayItem);
        } else {
            holder.momentItem =
                    (MomentTimelineItemView) convertView.findViewById(R.id.momentItem);
        }

        // Fill in the values
        if (isDay) {
            // Each day row is given mCal's date before the Day itself is applied.
            holder.dayItem.setDayDate(mCal.getTime());
            holder.dayItem.setDay(day);
        } else {
            holder.momentItem.setMoment(moment);
            holder.momentItem.setupDisplay();
        }

        return convertView;
    }

    private View getInflatedLayoutForType(int type) {
        if (type == 0) {
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            return LayoutInflater.from(getContext()).inflate(R.layout.item_day, null);
        } else {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_moment, null);
        }
    }

    // Reset the list, ArrayAdapter's too, as getItem() and getCount() read that one
    public void refill(List<RealmObject> list, Calendar cal) {
        // Copied before clear() because, after the three-argument constructor, ArrayAdapter stores
        // the passed list itself; refilling with that same list would otherwise empty it before
        // addAll runs.
        List<RealmObject> rows = new ArrayList<>(list);
        clear();
        addAll(rows);
        mList = list;
        mCal = cal;
        parseDayIndecesFromList(list);
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Day rows return false, so they cannot be clicked or selected; moment rows fall back to
        // ArrayAdapter's default.
        return getItemViewType(position) == 0 ? false : super.isEnabled(position);
    }

    // view holder
    private static class ViewHolder {
        DayTimelineItemView dayItem;
        MomentTimelineItemView momentItem;
    }
}
