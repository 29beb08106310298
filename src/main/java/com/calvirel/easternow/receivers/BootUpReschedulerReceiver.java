/*
 * Recreates the scheduled alarms after the device boots. It uses the start date stored in
 * preferences, or Palm Sunday of the current year when none is stored, and loads that date's
 * moments from the database. It then hands them to AlarmReceiver.setAlarms, which skips any moment
 * already past.
 */
package com.calvirel.easternow.receivers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.app.Preferences;
import com.calvirel.easternow.models.Day;
import com.calvirel.easternow.models.Moment;

import java.util.Calendar;
import java.util.List;

/**
 * Broadcast Receiver for the BOOT_COMPLETED event
 */
public class BootUpReschedulerReceiver extends BroadcastReceiver {

    AlarmReceiver alarm = new AlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar currentTime = Calendar.getInstance();

        // Other broadcasts delivered to this receiver are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Preferences preferences = Preferences.getInstance(context);
            long startTime = preferences.getLong("com.calvirel.easternow.startDate");
            // A stored value of zero or less counts as no saved start date.
            if (startTime > 0) {
                currentTime.setTimeInMillis(startTime);
            } else {
                currentTime.setTime(Day.PalmSunday(currentTime.get(Calendar.YEAR)));
            }
            List<Moment> dayMoments;
            Application app = (Application)context.getApplicationContext();
            dayMoments = Database.with(app).getMoments(currentTime.getTime());

            //set the alarms here
            alarm.setAlarms(context, dayMoments, currentTime.getTime());
        }
    }
}
