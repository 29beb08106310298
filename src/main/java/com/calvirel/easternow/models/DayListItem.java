package com.calvirel.easternow.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the day list: a day and the moments shown under it.
 */
public class DayListItem {

    private Day mDay;
    private List<Moment> mMoments = new ArrayList<>();

    public DayListItem(Day day) {
        mDay = day;
    }

    public void addMoment(Moment moment) {
        mMoments.add(moment);
    }

    public Day getDay() {
        return mDay;
    }
}
