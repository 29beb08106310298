/*
 * Tests the shipped content database and the date arithmetic of days and moments. getDays must
 * return the eight days of Holy Week in dayOffset order, each moment linked to its own day. An
 * older stored schema must be migrated up to version 3. A moment can be completed only once. Palm
 * Sunday and moment dates are checked for fixed years.
 */
package com.calvirel.easternow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.app.UserDatabase;
import com.calvirel.easternow.models.Day;
import com.calvirel.easternow.models.Entry;
import com.calvirel.easternow.models.Moment;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentTest extends Phone {

    @Test
    public void shippedContentHoldsTheWeekInDayOrderWithMomentsCarryingTheirDay() {
        List<Day> days = Database.with(app).getDays();
        String[] titles = {"Palm Sunday", "Holy Monday", "Holy Tuesday", "Holy Wednesday",
                "Maundy Thursday", "Good Friday", "Holy Saturday", "Easter Sunday"};
        assertEquals(titles.length, days.size());
        Set<Integer> codes = new HashSet<>();
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], days.get(i).getTitle());
            // Offsets run 0 to 7 and match each title's index, because getDays sorts by dayOffset.
            assertEquals(i, (int) days.get(i).getDayOffset());
            for (Moment moment : days.get(i).getMoments()) {
                // Each moment must hold the very Day instance getDays set on it, not an equal
                // copy.
                assertSame(days.get(i), moment.getDay());
                codes.add(moment.getRequestCode());
            }
        }
        assertEquals(19, Database.with(app).getMomentCount());
        // 19 moments with 19 distinct request codes, so no two moments share a code.
        assertEquals(19, codes.size());
        // Two hand-built moments, day 1 at hour 12 and day 11 at hour 2, must also get different
        // request codes.
        Moment noon = new Moment();
        noon.setDay(new Day());
        noon.getDay().setDayOffset(1);
        noon.setStartHour(12);
        Moment two = new Moment();
        two.setDay(new Day());
        two.getDay().setDayOffset(11);
        two.setStartHour(2);
        assertNotEquals(noon.getRequestCode(), two.getRequestCode());
        assertSame(Database.with(app).getMoment("last_supper").getDay(), days.get(4));
        // An unknown identifier gives null after every day has been scanned.
        assertNull(Database.with(app).getMoment("no_such_moment"));
    }

    @Test
    public void olderStoredContentIsMigratedToTheCurrentVersion() throws Exception {
        // Each pass writes a version-2 content file; in the first, endHour is null and not yet
        // required, and in the second it is already required.
        File stored = new File(app.getFilesDir(), "content.realm");
        // endHour still nullable, then already made required by an earlier migration
        String[] required = {"\"required\": {\"Moment\": [\"identifier\", \"body\", \"hidden\", \"startHour\", \"minuteOffset\"]},", ""};
        String[] endHour = {"null", "12"};
        for (int i = 0; i < required.length; i++) {
            try (FileWriter out = new FileWriter(stored)) {
                out.write("{\"schemaVersion\": 2, " + required[i] + " \"Day\": [{\"identifier\": \"d\", \"title\": \"Palm Sunday\", \"dayOffset\": 0, \"moments\": [\"m\"]}],"
                        + " \"Moment\": [{\"identifier\": \"m\", \"body\": \"b\", \"startHour\": 11, \"minuteOffset\": 0, \"endHour\": " + endHour[i] + "}]}");
            }
            // Opening migrates the file: a null endHour becomes 0 and 12 stays 12, so 12 * i
            // expects 0 and then 12, and the rewritten file reports version 3.
            assertEquals(12 * i, Database.with(app).getMoment("m").getEndHour());
            assertEquals(3, new JSONObject(new String(Files.readAllBytes(stored.toPath()))).getInt("schemaVersion"));
            // Closing clears the singleton, so the next pass reopens the rewritten file instead of
            // reusing the open Realm.
            Database.getInstance().closeInstance();
        }
    }

    @Test
    public void secondEntryForTheSameMomentIsRefused() {
        complete("last_supper");
        // The second complete must throw and leave exactly one stored entry.
        assertThrows(IllegalArgumentException.class, () -> complete("last_supper"));
        assertEquals(1, UserDatabase.with(app).getEntries().size());
    }

    @Test
    public void palmSundayOnKnownYears() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Each result is the Sunday one week before that year's Easter, at 11:00.
        assertEquals("2024-03-24 11:00", format.format(Day.PalmSunday(2024)));
        assertEquals("2025-04-13 11:00", format.format(Day.PalmSunday(2025)));
        assertEquals("2027-03-21 11:00", format.format(Day.PalmSunday(2027)));
    }

    @Test
    public void momentDatesFollowTheDayOffsetOrTheFixedDatesForNegativeOffsets() {
        Moment lastSupper = Database.with(app).getMoment("last_supper");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar start = Calendar.getInstance();
        start.set(2099, Calendar.MARCH, 29, 11, 0);
        // From a start of 29 March 2099 at 11:00, last_supper, on offset 4, falls on 2 April at
        // 19:00 and is not past.
        assertEquals("2099-04-02 19:00", format.format(lastSupper.getDate(start.getTime(), null)));
        assertFalse(lastSupper.isPast());

        Day before = new Day();
        before.setDayOffset(-1);
        Moment early = new Moment();
        early.setDay(before);
        start.set(2020, Calendar.APRIL, 5, 11, 0);
        // A negative offset ignores the start: this moment is dated 1 March 2020 at 10:00 although
        // the start is 5 April 2020, so it is past.
        assertEquals("2020-03-01 10:00", format.format(early.getDate(start.getTime(), null)));
        assertTrue(early.isPast());
    }
}
