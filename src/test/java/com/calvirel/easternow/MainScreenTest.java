/*
 * Robolectric tests of MainActivity as the user sees it: the toolbar progress, the welcome view
 * before the week begins, and the countdown to the next moment. They also cover early access, the
 * dated day list, how an old saved start rolls forward, and scrolling. Each test fixes the saved
 * start with startDaysAgo and then launches the activity; the 19 shipped moments set the progress
 * maximum. The countdown timer is reached by reflection, and raw touch events sent to the window
 * drive the over-scroll bounce.
 */
package com.calvirel.easternow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.app.Preferences;
import com.calvirel.easternow.behaviors.OverScrollBounceBehavior;
import com.calvirel.easternow.models.Day;
import com.calvirel.easternow.models.Moment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MainScreenTest extends Phone {

    @Test
    public void startShowsToolbarProgressAndWelcomeBeforeTheWeek() {
        startDaysAgo(-30);
        MainActivity main = launch();

        // Nothing is completed yet, so progress reads 0 of 19; the welcome view shows and the day
        // list has no adapter.
        assertEquals("0/19", text(main, R.id.progressLabel));
        assertEquals(19, ((ProgressBar) main.findViewById(R.id.progressBar)).getMax());
        assertEquals(View.VISIBLE, main.findViewById(R.id.root_welcome_view).getVisibility());
        assertNull(((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void countdownShowsTimeToNextMomentAndItsDateWhileTheScreenIsShown() throws Exception {
        Calendar start = startDaysAgo(-30);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        MainActivity main = controller.get();
        // idle() runs the work the activity posted, so the countdown has started before it is
        // read.
        idle();

        // The real time left is long, so only the days, hours, minutes shape is checked.
        assertTrue(text(main, R.id.nextTime).matches("\\d+d, \\d+h, \\d+m"));
        // The welcome date is the saved start, formatted as MMM dd, yyyy.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(start.getTime()), text(main, R.id.welcome_date_tx));

        Field timer = MainActivity.class.getDeclaredField("mCountDownTimer");
        timer.setAccessible(true);
        // Ticks in milliseconds: 90061000 is 1 day, 1 hour, 1 minute and 1 second, shown as 1d,
        // 1h, 1m. 3720000 is 1h 2m, and 125000 is 2m 5s. Under a minute it spells out seconds,
        // singular for 1.
        String[] expected = {"1d, 1h, 1m", "1h, 2m", "2m, 5s", "1 second", "5 seconds"};
        long[] millis = {90061000, 3720000, 125000, 1000, 5000};
        for (int i = 0; i < millis.length; i++) {
            shadowOf((CountDownTimer) timer.get(main)).invokeTick(millis[i]);
            assertEquals(expected[i], text(main, R.id.nextTime));
        }
        // Held before stopping, so the cancelled check applies to the timer that was running,
        // whatever the field holds after the restart.
        CountDownTimer running = (CountDownTimer) timer.get(main);
        controller.pause().stop();
        assertTrue(shadowOf(running).isCancelled());
        controller.start().resume();
        assertTrue(shadowOf((CountDownTimer) timer.get(main)).hasStarted());
    }

    @Test
    public void earlyAccessShowsNextMomentAndReturnEmptiesTheList() {
        startDaysAgo(-30);
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.recyclerView);

        // Tapping the header turns early access on: the list fills with the eight days and the
        // next moment, triumphal_entry, is previewed.
        main.findViewById(R.id.linearHeader).performClick();
        assertTrue(Preferences.getInstance(app).getIsEarlyAccess());
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(Database.with(app).getMoment("triumphal_entry").getSnippet(), text(main, R.id.momentSnippetText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.returnView).getVisibility());

        // Return turns early access off, removes the list's adapter, hides itself and brings the
        // welcome view back.
        main.findViewById(R.id.returnView).performClick();
        assertFalse(Preferences.getInstance(app).getIsEarlyAccess());
        assertNull(list.getAdapter());
        assertEquals(View.GONE, main.findViewById(R.id.returnView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.root_welcome_view).getVisibility());
    }

    @Test
    public void dayListShowsEachDayDatedWithItsMomentsAndTicks() {
        // The start is ten days back, so the day list shows; completing triumphal_entry makes
        // progress 1 of 19.
        Calendar start = startDaysAgo(10);
        complete("triumphal_entry");
        MainActivity main = launch();

        assertEquals("1/19", text(main, R.id.progressLabel));
        RecyclerView days = main.findViewById(R.id.recyclerView);
        assertEquals(8, days.getAdapter().getItemCount());
        View palmSunday = days.getChildAt(0);
        assertEquals("Palm Sunday", ((TextView) palmSunday.findViewById(R.id.title_tx)).getText());
        // Palm Sunday has offset 0, so its day and month come straight from the saved start.
        assertEquals(new SimpleDateFormat("dd").format(start.getTime()), ((TextView) palmSunday.findViewById(R.id.date_tx)).getText());
        assertEquals(new SimpleDateFormat("MMM").format(start.getTime()), ((TextView) palmSunday.findViewById(R.id.month_tx)).getText());

        RecyclerView moments = palmSunday.findViewById(R.id.moment_list);
        // Palm Sunday has two moments, and only the completed first one is ticked.
        assertEquals(2, moments.getChildCount());
        Moment first = Database.with(app).getMoment("triumphal_entry");
        assertEquals("11:00AM", ((TextView) moments.getChildAt(0).findViewById(R.id.time_tx)).getText());
        assertEquals(first.getSnippet(), ((TextView) moments.getChildAt(0).findViewById(R.id.preview_tx)).getText());
        assertTrue(((CheckBox) moments.getChildAt(0).findViewById(R.id.is_completed_check_box)).isChecked());
        assertFalse(((CheckBox) moments.getChildAt(1).findViewById(R.id.is_completed_check_box)).isChecked());
    }

    @Test
    public void savedStartIsKeptForTwoWeeksThenRollsToTheNextPalmSunday() {
        // Thirteen days back is within two weeks, so launching keeps the saved start unchanged.
        long kept = startDaysAgo(13).getTimeInMillis();
        launch();
        assertEquals(kept, Preferences.getInstance(app).getLong("com.calvirel.easternow.startDate"));

        // Fifteen days back is too old: launching replaces it with a later Sunday at 11:00 whose
        // two weeks have not yet run out.
        long old = startDaysAgo(15).getTimeInMillis();
        launch();
        Calendar rolled = Calendar.getInstance();
        rolled.setTimeInMillis(Preferences.getInstance(app).getLong("com.calvirel.easternow.startDate"));
        assertTrue(rolled.getTimeInMillis() > old);
        assertEquals(Calendar.SUNDAY, rolled.get(Calendar.DAY_OF_WEEK));
        assertEquals(11, rolled.get(Calendar.HOUR_OF_DAY));
        // Adding 14 days to the rolled start must still land after now.
        rolled.add(Calendar.DATE, 14);
        assertTrue(rolled.after(Calendar.getInstance()));
    }

    @Test
    public void scrollingFadesHeaderSlidesAppBarAndOverScrollSpringsBack() {
        startDaysAgo(10);
        MainActivity main = launch();
        NestedScrollView scroller = main.findViewById(R.id.nestedScroller);
        View appBar = main.findViewById(R.id.appBar);

        // Scrolling 2% of the range is enough to fade and shrink the header text and to start
        // sliding the app bar up.
        scroller.scrollTo(0, (int) (scroller.computeVerticalScrollRange() * 0.02));
        idle();
        View headerText = main.findViewById(R.id.textContainer);
        assertTrue(headerText.getAlpha() < 1 && headerText.getScaleX() < 1);
        assertTrue(appBar.getTranslationY() < 0);

        // By halfway down, the app bar's translation is back at 0.
        scroller.scrollTo(0, (int) (scroller.computeVerticalScrollRange() * 0.5));
        idle();
        assertEquals(0f, appBar.getTranslationY(), 0.01f);

        assertTrue(((CoordinatorLayout.LayoutParams) scroller.getLayoutParams()).getBehavior() instanceof OverScrollBounceBehavior);
        View content = scroller.getChildAt(0);
        // Scrolls to the bottom so Easter Sunday's second moment, in row 7, is on screen to start
        // the drag from.
        scroller.scrollTo(0, scroller.computeVerticalScrollRange());
        idle();
        RecyclerView days = main.findViewById(R.id.recyclerView);
        View easterRow = ((RecyclerView) days.getChildAt(7).findViewById(R.id.moment_list)).getChildAt(1);
        int[] at = new int[2];
        easterRow.getLocationInWindow(at);
        View window = main.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        float x = at[0] + easterRow.getWidth() / 2f, y = at[1] + easterRow.getHeight() / 2f;
        // A down event, then ten moves of 15 px upward each, 150 px in all, dragging past the end
        // of the content.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 15, 0));
        }
        // The drag past the end moves the content more than 100 px up, and releasing lets the
        // behaviour spring it back to 0.
        assertTrue(content.getTranslationY() < -100);
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y - 150, 0));
        idle();
        assertEquals(0f, content.getTranslationY(), 0.01f);
    }
}
