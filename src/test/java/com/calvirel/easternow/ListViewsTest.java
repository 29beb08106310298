/*
 * Tests the list adapters and custom views directly, outside the main screen's own flow. It covers
 * the older ListView timeline adapter, the day RecyclerView adapter, the timeline header's
 * progress and share control, the conveyor's day labels, and the section header's colour schemes.
 * Each test launches MainActivity first, so views are built with a real activity context while the
 * shipped content is open. Results are read from the text, checked state and visibility of child
 * views.
 */
package com.calvirel.easternow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvirel.easternow.adapters.DayAdapter;
import com.calvirel.easternow.adapters.TimelineAdapter;
import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.models.Day;
import com.calvirel.easternow.models.DayListItem;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.views.MomentCardView;
import com.calvirel.easternow.views.MomentSectionHeaderView;
import com.calvirel.easternow.views.NotificationDisplayView;
import com.calvirel.easternow.views.TimelineConveyorView;
import com.calvirel.easternow.views.TimelineHeaderView;

import io.realm.RealmList;
import io.realm.RealmObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ListViewsTest extends Phone {

    /**
     * Overloads the base class's text() so lookups can go through any view, such as an adapter
     * row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void olderListViewsShowTheValuesTheyAreGiven() {
        startDaysAgo(10);
        MainActivity main = launch();
        // Completing triumphal_entry, Palm Sunday's first moment, should tick that moment's
        // checkbox in the row.
        complete("triumphal_entry");
        Day palmSunday = Database.with(app).getDays().get(0);
        // Rows are a Day followed by its moments, the mixed shape TimelineAdapter takes.
        List<RealmObject> rows = new ArrayList<>();
        rows.add(palmSunday);
        rows.addAll(palmSunday.getMoments());
        Calendar date = Calendar.getInstance();
        date.set(2027, Calendar.MARCH, 21);
        TimelineAdapter adapter = new TimelineAdapter(main, rows, date);
        FrameLayout parent = new FrameLayout(main);

        View day = adapter.getView(0, null, parent);
        assertEquals("Palm Sunday", text(day, R.id.day));
        // The day row's date comes from the Calendar handed to the adapter, 21 March 2027, not
        // from the saved start.
        assertEquals("21", text(day, R.id.dayDate));
        assertEquals("Mar", text(day, R.id.dayMonth));
        View moment = adapter.getView(1, null, parent);
        assertEquals("11:00AM", text(moment, R.id.time));
        assertEquals(palmSunday.getMoments().get(0).getSnippet(), text(moment, R.id.body));
        assertTrue(((CheckBox) moment.findViewById(R.id.checkBox)).isChecked());
        // Day rows act as headers and are not selectable.
        assertFalse(adapter.isEnabled(0));
        // refill swaps in only the two moments, so the count drops to 2 and row 0 becomes a
        // moment.
        adapter.refill(new ArrayList<RealmObject>(palmSunday.getMoments()), date);
        assertEquals(2, adapter.getCount());
        assertEquals("11:00AM", text(adapter.getView(0, null, parent), R.id.time));

        // Each setter returns the card, so the calls chain.
        MomentCardView card = new MomentCardView(main).setRelativeLabel("In 2 days").setTimeLabel("9:00AM").setBodyPreview("Preview");
        assertEquals("In 2 days", text(card, R.id.relativeLabel));
        assertEquals("9:00AM", text(card, R.id.timeLabel));
        assertEquals("Preview", text(card, R.id.bodyPreview));
        NotificationDisplayView notice = new NotificationDisplayView(main);
        notice.setText("Snippet");
        assertEquals("Snippet", text(notice, R.id.snippet));
    }

    @Test
    public void dayAdapterDatesNegativeOffsetsFromTheFixedDatesAndDropsARecycledRowsMoments() {
        startDaysAgo(10);
        MainActivity main = launch();
        Day lent = new Day();
        lent.setTitle("Ash Wednesday");
        lent.setDayOffset(-2);
        // An empty moment list: rebinding to this day must clear the inner list's adapter instead
        // of leaving Palm Sunday's moments in it.
        lent.setMoments(new RealmList<Moment>());
        Calendar start = Calendar.getInstance();
        start.set(2027, Calendar.MARCH, 21);
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        RecyclerView.Adapter adapter = new DayAdapter(Arrays.asList(new DayListItem(Database.with(app).getDays().get(0)), new DayListItem(lent)), start);
        // One holder is bound to Palm Sunday and then rebound to the made-up day, as recycling
        // would do.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(2, ((RecyclerView) holder.itemView.findViewById(R.id.moment_list)).getAdapter().getItemCount());
        adapter.onBindViewHolder(holder, 1);
        // Offset -2 is dated from the fixed dates, not the 21 March 2027 start, giving 01 Feb.
        assertEquals("01", text(holder.itemView, R.id.date_tx));
        assertEquals("Feb", text(holder.itemView, R.id.month_tx));
        assertNull(((RecyclerView) holder.itemView.findViewById(R.id.moment_list)).getAdapter());
    }

    @Test
    public void headerOffersShareOnlyAtFullNonZeroProgress() {
        startDaysAgo(-30);
        TimelineHeaderView header = launch().findViewById(R.id.timeline_header);
        View share = header.findViewById(R.id.progressShare);
        // 0 of 0 hides share, so an empty total never counts as complete; 18 of 19 hides it too.
        header.setProgress(0, 0);
        assertEquals(View.GONE, share.getVisibility());
        header.setProgress(18, 19);
        assertEquals(View.GONE, share.getVisibility());
        assertEquals(app.getString(R.string.progress_incomplete), text(header, R.id.progressDescription));
        header.setProgress(19, 19);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(app.getString(R.string.progress_completed), text(header, R.id.progressDescription));
    }

    @Test
    public void conveyorNamesThisDayBeforeNoonAndTheNextAfterAndCleansUpWhileScrolling() {
        startDaysAgo(-30);
        TimelineConveyorView conveyor = launch().findViewById(R.id.conveyorView);
        ViewGroup days = conveyor.findViewById(R.id.scrollingLayout);
        // With 9 as the first argument, before noon, the first label names day 2's own weekday,
        // Tuesday. With 15, after noon, day 6 rolls over to Sunday and then Monday.
        conveyor.setDisplayedMoment(9, 0, 2);
        assertEquals("TUESDAY BEGINS", text(days.getChildAt(0), R.id.dayBegins));
        assertEquals("WEDNESDAY BEGINS", text(days.getChildAt(1), R.id.dayBegins));
        conveyor.setDisplayedMoment(15, 0, 6);
        assertEquals("SUNDAY BEGINS", text(days.getChildAt(0), R.id.dayBegins));
        assertEquals("MONDAY BEGINS", text(days.getChildAt(1), R.id.dayBegins));
        // idle() runs any callbacks still pending after cleanup(), which must not fail.
        conveyor.cleanup();
        idle();
    }

    @Test
    public void sectionHeaderColoursKnownSchemesAlikeAndOthersApart() {
        startDaysAgo(-30);
        MomentSectionHeaderView header = new MomentSectionHeaderView(launch());
        header.setLogo(R.drawable.ic_query_builder_black_24dp);
        TextView title = header.findViewById(R.id.headerTitle);
        // LOCATION_SCHEME sets the clock-time colour, while an unknown name gets bodyRight.
        header.setColorScheme(MomentSectionHeaderView.LOCATION_SCHEME);
        assertEquals(ContextCompat.getColor(app, R.color.moment_clock_time_text), title.getCurrentTextColor());
        header.setColorScheme("unknown");
        assertEquals(ContextCompat.getColor(app, R.color.bodyRight), title.getCurrentTextColor());
    }
}
