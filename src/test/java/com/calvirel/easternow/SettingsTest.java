/*
 * Robolectric tests of the settings popup opened from the main screen's settings button.
 * openSettings returns the popup's content view and pickDate drives the date dialog it opens; the
 * tests then check what save, cancel and reset store, which intents the links start, when the
 * share-progress button appears, when a click sound plays, and that an analytics event reaches
 * Mixpanel's SQLite store. Stored state is read back through Preferences and UserDatabase, and
 * each started intent is popped from the application shadow's queue in click order.
 */
package com.calvirel.easternow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import com.calvirel.easternow.app.Analytics;
import com.calvirel.easternow.app.Preferences;
import com.calvirel.easternow.app.UserDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingsTest extends Phone {

    private View openSettings(MainActivity main) {
        main.findViewById(R.id.settings_full).performClick();
        idle();
        // The popup comes from the application shadow, which records the latest PopupWindow shown.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private void pickDate(View settings, int year, int month, int day) {
        settings.findViewById(R.id.dateChange).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, as the Calendar constants passed in are.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void saveStoresPickedStartAndSoundSwitchCancelStoresNothing() {
        // A start 30 days ahead, kept to compare against after the cancelled pick.
        Calendar start = startDaysAgo(-30);
        MainActivity main = launch();

        View settings = openSettings(main);
        pickDate(settings, 2031, Calendar.MARCH, 30);
        settings.findViewById(R.id.cancelSettings).performClick();
        // Cancel must leave the stored start at exactly the milliseconds startDaysAgo saved.
        assertEquals(start.getTimeInMillis(), Preferences.getInstance(app).getStartTime());

        settings = openSettings(main);
        pickDate(settings, 2031, Calendar.APRIL, 6);
        ((Switch) settings.findViewById(R.id.effectsSwitch)).setChecked(false);
        settings.findViewById(R.id.saveSettings).performClick();
        idle();
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(Preferences.getInstance(app).getLong("com.calvirel.easternow.startDate"));
        assertEquals(2031, saved.get(Calendar.YEAR));
        assertEquals(Calendar.APRIL, saved.get(Calendar.MONTH));
        assertEquals(6, saved.get(Calendar.DAY_OF_MONTH));
        assertTrue(Preferences.getInstance(app).getBoolean("com.calvirel.easternow.soundEffects"));
        // The main screen's date line must follow the saved start right after save.
        assertEquals("Apr 06, 2031", text(main, R.id.welcome_date_tx));
    }

    @Test
    public void linksStartTheirIntentsAndLicensesShowTheBundledPage() throws Exception {
        startDaysAgo(-30);
        View settings = openSettings(launch());

        settings.findViewById(R.id.webLink).performClick();
        // Each getNextStartedActivity call pops one intent, so the asserts must follow the clicks
        // in the same order.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        settings.findViewById(R.id.facebookLink).performClick();
        assertEquals("www.facebook.com", shadowOf(app).getNextStartedActivity().getData().getHost());
        settings.findViewById(R.id.twitterLink).performClick();
        assertEquals("twitter.com", shadowOf(app).getNextStartedActivity().getData().getHost());
        settings.findViewById(R.id.emailLink).performClick();
        // The email link goes through a chooser wrapping a mailto URI.
        assertEquals(Uri.fromParts("mailto", "info@sample-app.example", null), chosen().getData());

        settings.findViewById(R.id.licensesLink).performClick();
        AlertDialog licenses = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licenses.isShowing());
        WebView page = (WebView) shadowOf(licenses).getView();
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
        // read() gives the first byte, or -1 for an empty asset, so the asset must exist and start
        // with a nonzero byte.
        assertTrue(app.getAssets().open("licenses.html").read() > 0);
    }

    @Test
    public void resetDeletesEveryEntryAndCancelKeepsThem() {
        startDaysAgo(10);
        complete("triumphal_entry", "last_supper");
        MainActivity main = launch();
        // Two completed moments out of 19.
        assertEquals("2/19", text(main, R.id.progressLabel));
        View settings = openSettings(main);

        settings.findViewById(R.id.resetProgress).performClick();
        // The negative button must leave both entries in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, UserDatabase.with(app).getEntries().size());

        settings.findViewById(R.id.resetProgress).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, UserDatabase.with(app).getEntries().size());
        settings.findViewById(R.id.cancelSettings).performClick();
        // Cancelling the popup after the reset must leave the main screen's label refreshed.
        assertEquals("0/19", text(main, R.id.progressLabel));
    }

    @Test
    public void shareProgressOnceEveryMomentIsComplete() {
        startDaysAgo(10);
        List<String> all = new ArrayList<>();
        // Collects the identifier of every moment getMoments(null) returns so that all of them are
        // completed before launch.
        for (com.calvirel.easternow.models.Moment moment : com.calvirel.easternow.app.Database.with(app).getMoments(null)) {
            all.add(moment.getIdentifier());
        }
        complete(all.toArray(new String[0]));
        MainActivity main = launch();

        View share = main.findViewById(R.id.progressShare);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertEquals(app.getString(R.string.shore_progress_content), chosen().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void soundsPlayUnlessSwitchedOffOrTheRingerIsNotNormal() {
        startDaysAgo(-30);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each ShadowMediaPlayer as it is created, so the list size counts the sounds the
        // clicks started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = launch();

        main.findViewById(R.id.settings_full).performClick();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        AudioManager audio = (AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        main.findViewById(R.id.settings_full).performClick();
        // In vibrate mode the click must create no player.
        assertEquals(1, players.size());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Preferences.getInstance(app).put("com.calvirel.easternow.soundEffects", true);
        main.findViewById(R.id.settings_full).performClick();
        assertEquals(1, players.size());
    }

    @Test
    public void analyticsEventsAreQueuedThroughMixpanel() throws Exception {
        startDaysAgo(-30);
        launch().findViewById(R.id.settings_full).performClick();
        Analytics.getInstance(app).flush();

        String events = "";
        // The events may be stored on another thread, so this polls up to 50 times at 100 ms,
        // reading the data column of every events row; events keeps growing across rounds, which
        // is harmless for contains.
        for (int i = 0; i < 50 && !events.contains("Settings Selected"); i++) {
            Thread.sleep(100);
            if (app.getDatabasePath("mixpanel").exists()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try (Cursor rows = db.rawQuery("SELECT data FROM events", null)) {
                    while (rows.moveToNext()) {
                        events += rows.getString(0);
                    }
                }
                db.close();
            }
        }
        assertTrue(events.contains("Settings Selected"));
    }
}
