/*
 * Realm record for one day of the schedule, keyed by identifier, with a title, a day offset and an
 * ordered list of Moment records. The static PalmSunday returns the date one week before Gregorian
 * Easter for a year, at 11:00:00 in the default time zone; milliseconds keep those of the current
 * instant.
 */
package com.calvirel.easternow.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Calendar;
import java.util.Date;

public class Day extends RealmObject {

    @PrimaryKey
    @Required
    private String identifier;

    @Required
    private String title;

    /**
     * Days after the start date; Moment.getDate looks up negative values in a date map instead of
     * adding them.
     */
    private int dayOffset;

    private RealmList<Moment> moments;

    public static Date PalmSunday(int year) {
        Calendar calendar = Calendar.getInstance();
        // Years below 1900 are read as offsets from 1900, e.g. 118 becomes 2018.
        int Y = ( year < 1900) ? year + 1900 : year;
        calendar.set(Calendar.YEAR, Y);
        // Easter Sunday (Gregorian computus), then one week back
        int a = Y % 19;
        int b = Y / 100;
        int c = Y % 100;
        int d = b / 4;
        int e = b % 4;
        int h = (a * 19 + b - d - (b - (b + 8) / 25 + 1) / 3 + 15) % 30;
        int l = (e * 2 + 32 + (c / 4) * 2 - h - c % 4) % 7;
        // For 2024: a 10, b 20, c 24, h 4, l 5, so n = 9 + 114 = 123.
        int n = h + l - (a + h * 11 + l * 22) / 451 * 7 + 114;
        // n packs month and day: 123 gives month 3 and day 123 % 31 + 1 = 31, so Easter is March
        // 31.
        int m = n / 31;
        int day = n % 31 + 1;
        // Calendar months start at 0, hence m-1.
        calendar.set(Calendar.MONTH, m-1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        // Adding days rolls across month ends, so March 31 becomes March 24.
        calendar.add(Calendar.DATE, -7);
        return calendar.getTime();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getDayOffset() {
        return dayOffset;
    }

    public void setDayOffset(int dayOffset) {
        this.dayOffset = dayOffset;
    }

    public RealmList<Moment> getMoments() {
        return moments;
    }

    public void setMoments(RealmList<Moment> moments) {
        this.moments = moments;
    }

}
