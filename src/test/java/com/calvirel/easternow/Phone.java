/*
 * Base class for the Robolectric tests: before each test it registers the three raw sounds with
 * ShadowMediaPlayer and allows exact alarms, and after each it closes both databases and clears
 * the static singletons of three app classes. Helpers let subclasses save a start date, launch the
 * launcher activity, then start whatever activity or chooser the last click queued; follow and
 * chosen pop that queue, so they read intents in the order the app started them.
 */
package com.calvirel.easternow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calvirel.easternow.app.Analytics;
import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.app.Preferences;
import com.calvirel.easternow.app.UserDatabase;
import com.calvirel.easternow.models.Entry;
import com.calvirel.easternow.utilities.AudioPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Calendar;

/**
 * The phone's part for the tests: sounds registered, exact alarms allowed, the launcher started,
 * the looper run; after each test the process ends (its singletons go).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {

    protected Application app;

    @Before
    public void bootPhone() {
        app = RuntimeEnvironment.getApplication();
        for (int sound : new int[]{R.raw.select, R.raw.stop, R.raw.success}) {
            // ShadowMediaPlayer rejects a data source it has no MediaInfo for; each sound gets 500
            // ms duration and no preparation delay, keyed by the android.resource URI of its raw
            // id.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void endProcess() throws Exception {
        if (Database.getInstance() != null) {
            Database.getInstance().closeInstance();
        }
        if (UserDatabase.getInstance() != null) {
            UserDatabase.getInstance().closeInstance();
        }
        for (Class<?> singleton : new Class<?>[]{Preferences.class, AudioPlayer.class, Analytics.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                // Only static fields typed as the class itself are cleared, so constants stay and
                // the held instance is dropped.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Saves a start (Palm Sunday) the given days ago at 11:00; negative days lie ahead.
     */
    protected Calendar startDaysAgo(int days) {
        // Subtracts days from today, so -30 lands 30 days ahead; hour and minute become 11:00
        // while seconds and milliseconds keep the current time's.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -days);
        start.set(Calendar.HOUR_OF_DAY, 11);
        start.set(Calendar.MINUTE, 0);
        Preferences.getInstance(app).put("com.calvirel.easternow.startDate", start.getTimeInMillis());
        return start;
    }

    protected MainActivity launch() {
        // Fails unless the manifest's launcher activity is MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return main;
    }

    /**
     * Starts the activity the app asked for last, from the app's own intent.
     */
    protected <T extends Activity> T follow(Class<T> type) {
        // Removes the intent from the queue; with none queued the next line throws.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /**
     * The intent offered in the chooser the app started last.
     */
    protected Intent chosen() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    protected void complete(final String... momentIds) {
        // Writes Entry rows stamped with the current time in one transaction, as if each moment
        // were completed; an id already stored makes createObject throw.
        UserDatabase.with(app).getRealm().executeTransaction(realm -> {
            for (String id : momentIds) {
                realm.createObject(Entry.class, id).setDate(new java.util.Date());
            }
        });
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idle() {
        // Runs everything due on the main looper within the next 2 s of its clock, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
