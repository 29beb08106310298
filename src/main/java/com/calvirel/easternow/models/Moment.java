/*
 * Realm record for one event of a Day: a required body, a snippet, a hidden flag, start hour,
 * minute, end hour, a Location and a list of Info records. The Day and start date are not stored;
 * callers attach them with setDay and setDate or through getDate(Date, Day), after which
 * getFormattedDate, isPast and getRequestCode derive a calendar date from the Day's offset.
 * Negative offsets are resolved through AlarmReceiver.getDateMap for the start date's year.
 */
package com.calvirel.easternow.models;

import com.calvirel.easternow.receivers.AlarmReceiver;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Moment extends RealmObject {

    /**
     * SimpleDateFormat is not thread-safe, so these shared formatters must only be used from one
     * thread at a time.
     */
    @Ignore
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

    @Ignore
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma");

    @PrimaryKey
    @Required
    private String identifier;

    @Required
    private String body;

    private String snippet;

    private boolean hidden;

    @Required
    private Integer startHour;

    /**
     * Minutes added to the start hour; Calendar is lenient, so hour 9 with 75 gives 10:15.
     */
    @Required
    private Integer minuteOffset;

    @Required
    private Integer endHour;

    private Location location;

    private RealmList<Info> relatedInfo;

    /**
     * Start date of the schedule, kept only in memory; set by setDate or by the first
     * getDate(Date, Day) call that finds it null.
     */
    @Ignore
    private Date startDate;

    @Ignore
    private Day day;

    /**
     * Gives the required Integer fields 0 and the snippet an empty string, so a new object holds
     * no nulls before Realm stores it.
     */
    public Moment() {
        setSnippet("");
        setStartHour(0);
        setMinuteOffset(0);
        setEndHour(0);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String text) {
        this.body = text;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getMinuteOffset() {
        return minuteOffset;
    }

    public void setMinuteOffset(int minuteOffset) {
        this.minuteOffset = minuteOffset;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public List<Info> getRelatedInfo() {
        return relatedInfo;
    }

    public void setRelatedInfo(RealmList<Info> relatedInfo) {
        this.relatedInfo = relatedInfo;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setDay(Day day) {
        this.day = day;
    }

    public Day getDay() {
        return this.day;
    }

    /**
     * Keeps today's date and current seconds, replacing only hour and minute, so the Day and start
     * date play no part; getFormattedTime relies on this.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, getStartHour());
        calendar.set(Calendar.MINUTE, getMinuteOffset());
        return calendar.getTime();
    }

    public void setDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStartDate() { return this.startDate; }

    /**
     * Arguments are taken only while the fields are null, so later calls with other values keep
     * the first ones; if the field and the argument are both null, setTime or getDayOffset throws.
     */
    public Date getDate(Date startDate, Day day) {
        if (this.startDate == null) {
            this.startDate = startDate;
        }
        if (this.day == null) {
            this.day = day;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.startDate);

        // A negative offset returns the map's date as stored, without the moment's hour and
        // minute, or null if the offset is not a key. Otherwise the start date March 24 with
        // offset 2, hour 9 and minute 30 gives March 26, 9:30.
        if (this.day.getDayOffset() < 0) {
            Map<Integer, Date> dateMap = AlarmReceiver.getDateMap(calendar.get(Calendar.YEAR));
            return dateMap.get(this.day.getDayOffset());
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, getStartHour());
            calendar.set(Calendar.MINUTE, getMinuteOffset());
            calendar.add(Calendar.DATE, this.day.getDayOffset());
            return calendar.getTime();
        }
    }

    /**
     * Passes this.day back in, so setDay or an earlier getDate call must already have supplied a
     * Day.
     */
    public String getFormattedDate(Date startDate) {
        return dateFormat.format(getDate(startDate, this.day));
    }

    /**
     * Hour and minute only: hour 21 and minute 5 give 9:05PM in an English locale.
     */
    public String getFormattedTime() {
        return timeFormat.format(getDate());
    }

    /**
     * True once the current instant is after the derived date; startDate and day must already be
     * set, as the fields themselves are passed in.
     */
    public boolean isPast() {
        Calendar today = Calendar.getInstance();
        Calendar testDate = Calendar.getInstance();
        testDate.setTime(getDate(this.startDate, this.day));
        return today.after(testDate);
    }

    public Integer getRequestCode() {
        // Offset, then two digits each of hour and minute: offset 2, hour 9, minute 30 gives
        // 20930. Offset 1, hour 12 gives 11200 and offset 11, hour 2 gives 110200.
        return this.day.getDayOffset() * 10000 + getStartHour() * 100 + getMinuteOffset();
    }

}
