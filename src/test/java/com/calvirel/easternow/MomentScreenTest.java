/*
 * Robolectric tests of the moment screen: every test saves a start ten days back, launches the
 * main screen and opens a moment from the intent its click queued. They check the shown texts and
 * map, the map hidden for a moment with no location, completion kept in UserDatabase across
 * endProcess, the share chooser's texts and MapActivity's zoom. follow and chosen each pop the
 * next intent from the application shadow's queue of started activities, so each must come right
 * after the click it reads.
 */
package com.calvirel.easternow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.app.UserDatabase;
import com.calvirel.easternow.behaviors.MainToolbarBehavior;
import com.calvirel.easternow.models.Location;
import com.calvirel.easternow.models.Moment;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MomentScreenTest extends Phone {

    /**
     * Taps the given moment row of the given day in the main list.
     */
    private MomentActivity openFromList(int day, int moment) {
        // getChildAt counts only the rows laid out, so day and moment must name rows visible at
        // the top of a freshly launched list; the inner moment_list is looked up inside the chosen
        // day's row.
        MainActivity main = launch();
        RecyclerView days = main.findViewById(R.id.recyclerView);
        ((RecyclerView) days.getChildAt(day).findViewById(R.id.moment_list)).getChildAt(moment).performClick();
        // follow pops the intent the click queued, checks that it targets MomentActivity and
        // builds the activity from it.
        return follow(MomentActivity.class);
    }

    @Test
    public void momentShowsDayDateTimeBodyScriptureAndMap() {
        Calendar start = startDaysAgo(10);
        MomentActivity moment = openFromList(0, 0);
        Moment shown = Database.with(app).getMoment("triumphal_entry");

        assertEquals("Palm Sunday", text(moment, R.id.dayTitle));
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(start.getTime()), text(moment, R.id.dayDate));
        assertEquals("11:00AM", ((TextView) moment.findViewById(R.id.bodyHeader).findViewById(R.id.headerTitle)).getText());
        assertEquals(shown.getBody(), text(moment, R.id.momentBody));
        assertEquals(shown.getLocation().getName(), ((TextView) moment.findViewById(R.id.mapHeader).findViewById(R.id.headerTitle)).getText());
        assertEquals(View.VISIBLE, moment.findViewById(R.id.mapContainer).getVisibility());
        ViewGroup verses = moment.findViewById(R.id.infoSectionView).findViewById(R.id.container);
        // Two child views are expected per related-info entry, with the first entry's verse title
        // in child 0.
        assertEquals(2 * shown.getRelatedInfo().size(), verses.getChildCount());
        assertEquals(shown.getRelatedInfo().get(0).getTitle(), ((TextView) verses.getChildAt(0).findViewById(R.id.momentVerse)).getText());
        assertTrue(((CoordinatorLayout.LayoutParams) moment.findViewById(R.id.toolbar).getLayoutParams()).getBehavior() instanceof MainToolbarBehavior);
    }

    @Test
    public void momentWithoutPlaceHidesTheMap() {
        startDaysAgo(10);
        // The first moment of the second day; the asserts below confirm it is cursing_fig_tree and
        // has no location, so the GONE checks cover the null-location path.
        MomentActivity moment = openFromList(1, 0);
        assertNull(Database.with(app).getMoment("cursing_fig_tree").getLocation());
        assertEquals("cursing_fig_tree", moment.getIntent().getStringExtra("momentIdentifier"));
        assertEquals(View.GONE, moment.findViewById(R.id.mapContainer).getVisibility());
        assertEquals(View.GONE, moment.findViewById(R.id.mapHeader).getVisibility());
    }

    @Test
    public void completingIsStoredAcrossARestartAndShowsInTheList() throws Exception {
        startDaysAgo(10);
        MainActivity main = launch();
        // The header click starts a moment; its intent is kept so the same screen can be rebuilt
        // after the restart.
        main.findViewById(R.id.linearHeader).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        String id = opened.getStringExtra("momentIdentifier");
        ActivityController<MomentActivity> controller = Robolectric.buildActivity(MomentActivity.class, opened).setup();

        controller.get().findViewById(R.id.completeLayout).performClick();
        assertNotNull(UserDatabase.with(app).getEntry(id));
        assertEquals(app.getString(R.string.button_mark_incomplete), text(controller.get(), R.id.completeText));
        // Destroyed first, then endProcess closes both databases and clears the other singletons,
        // so later reads can only show what was stored.
        controller.pause().stop().destroy();
        endProcess();

        assertEquals("1/19", text(launch(), R.id.progressLabel));
        MomentActivity again = Robolectric.buildActivity(MomentActivity.class, opened).setup().get();
        assertEquals(app.getString(R.string.button_mark_incomplete), text(again, R.id.completeText));
        // A down and up pair 50 ms apart inside the box, so the view's own touch handling decides
        // the click rather than performClick.
        long now = SystemClock.uptimeMillis();
        AnimCheckBox box = again.findViewById(R.id.circle_check);
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // View posts the click from ACTION_UP to the main looper, so nothing toggles or is deleted
        // until idle runs it.
        idle();
        assertNull(UserDatabase.with(app).getEntry(id));
        assertFalse(box.isChecked());
        assertEquals(app.getString(R.string.button_mark_complete), text(again, R.id.completeText));
    }

    @Test
    public void shareMomentAndShareVerseOfferTheirTexts() {
        startDaysAgo(10);
        MomentActivity moment = openFromList(0, 0);
        Moment shown = Database.with(app).getMoment("triumphal_entry");

        shadowOf(moment).clickMenuItem(R.id.menu_share);
        assertEquals(shown.getBody(), chosen().getStringExtra(Intent.EXTRA_TEXT));

        ViewGroup verses = moment.findViewById(R.id.infoSectionView).findViewById(R.id.container);
        verses.getChildAt(0).findViewById(R.id.momentVerse).performClick();
        assertEquals(shown.getRelatedInfo().get(0).getText(), chosen().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mapPreviewOpensTheMapZoomedOnThePlaceInTheMiddle() throws Exception {
        startDaysAgo(10);
        MomentActivity moment = openFromList(0, 0);
        moment.findViewById(R.id.mapView).performClick();
        MapActivity map = follow(MapActivity.class);

        ImageView image = map.findViewById(R.id.mapImageView);
        // The drawable may arrive after a background load: this waits up to 50 rounds of 100 ms of
        // real time, running the looper each round, until one is set.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        idle();
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(3f, values[Matrix.MSCALE_X], 0.01f);
        Location place = Database.with(app).getMoment("triumphal_entry").getLocation();
        // The location's x and y act as fractions of the drawable's intrinsic size: 0.5 on a 1000
        // px wide image gives x 500; mapPoints then moves that point into view coordinates through
        // the image matrix.
        float[] spot = {place.getxPercentage() * image.getDrawable().getIntrinsicWidth(),
                place.getyPercentage() * image.getDrawable().getIntrinsicHeight()};
        image.getImageMatrix().mapPoints(spot);
        // The place must land within 1 px of the view's centre.
        assertEquals(image.getWidth() / 2f, spot[0], 1f);
        assertEquals(image.getHeight() / 2f, spot[1], 1f);
    }
}
