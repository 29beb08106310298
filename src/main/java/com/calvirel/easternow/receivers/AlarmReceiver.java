/*
 * Schedules one exact wake-up alarm per moment and, when an alarm fires, posts that moment's
 * notification. setAlarms works out each moment's time from a start date, the moment's day offset,
 * hour and minute. It skips times already passed, then registers a broadcast back to this receiver
 * that carries the moment's text in extras. onReceive holds a partial wake lock while
 * LocalNotificationUtility reads those extras and posts the notification.
 */
package com.calvirel.easternow.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.calvirel.easternow.models.Day;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.utilities.LocalNotificationUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    private static final String TAG_WAKE_LOCK = "easternow:alarmreceiver";

    @Override public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: waking up!");

        // The wake lock keeps the CPU awake until the notification is posted; wl is null when no
        // PowerManager is available, and releaseWakeLock tolerates that.
        PowerManager.WakeLock wl = acquireWakeLock(context);
        LocalNotificationUtility.postLocalMomentNotification(context, intent);
        releaseWakeLock(wl);
    }

    /**
     * The 60000 ms timeout frees the lock on its own even if releaseWakeLock is never reached, for
     * example when posting throws.
     */
    private PowerManager.WakeLock acquireWakeLock(Context context) {
        PowerManager.WakeLock wl = null;
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG_WAKE_LOCK);

            // Release in one minute or less
            wl.acquire((long)1000 * 60);
        }
        return wl;
    }

    private void releaseWakeLock(PowerManager.WakeLock wl) {
        if (wl != null) {
            wl.release();
        }
    }

    public void setAlarms(Context context, List<Moment> moments, Date startDate) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }

        for (Moment moment : moments) {
            // These extra keys must match the ones postLocalMomentNotification reads back.
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra("momentBody", moment.getBody());
            alarmIntent.putExtra("momentSnippet", moment.getSnippet());
            alarmIntent.putExtra("momentIdentifier", moment.getIdentifier());
            alarmIntent.putExtra("requestCode", moment.getRequestCode());

            Calendar today = Calendar.getInstance();
            // Because the parameter itself is reassigned, Palm Sunday of the current year is
            // computed only on the first pass, and every later moment reuses it.
            if (startDate == null) {
                int year = today.get(Calendar.YEAR);
                startDate = Day.PalmSunday(year);
            }
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(startDate);
            int offset = moment.getDay().getDayOffset();
            // Negative offsets ignore the start date's day and pick a fixed date in its year; for
            // example, -2 gives February 1, and the hour and minute below then replace the 10:00
            // set by getDateMap.
            if (offset < 0) {
                int year = selectedDate.get(Calendar.YEAR);
                Map<Integer, Date> dateMap = getDateMap(year);
                Date date = dateMap.get(offset);
                selectedDate.setTime(date);
            } else {
                // A non-negative offset counts whole days from the start date, so offset 3 from
                // Palm Sunday lands three days later at the moment's hour.
                selectedDate.add(Calendar.DAY_OF_YEAR, offset);
            }
            int hour = moment.getStartHour();
            selectedDate.set(Calendar.HOUR_OF_DAY, hour);
            int min = moment.getMinuteOffset();
            selectedDate.set(Calendar.MINUTE, min);
            selectedDate.set(Calendar.SECOND, 0);
            // The comparison includes seconds, so a moment due earlier in the current minute is
            // also skipped.
            if (today.after(selectedDate)) continue; // we have already passed this date

            // The moment's request code identifies the PendingIntent, so rescheduling the same
            // moment replaces its alarm and FLAG_UPDATE_CURRENT refreshes its extras; two moments
            // sharing a code overwrite each other.
            PendingIntent alarmSender;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmSender = PendingIntent.getBroadcast(context, moment.getRequestCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else {
                alarmSender = PendingIntent.getBroadcast(context, moment.getRequestCode(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // From Android 12 exact alarms need the user's permission, and without it this moment
            // is only logged and never scheduled. From Android 6 the alarm may fire during Doze;
            // older versions use setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (am.canScheduleExactAlarms()) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, selectedDate.getTimeInMillis(), alarmSender);
                } else {
                    Log.e(TAG, "setAlarms: not allowed to schedule alarm");
                }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, selectedDate.getTimeInMillis(), alarmSender);
            }
            else {
                am.setExact(AlarmManager.RTC_WAKEUP, selectedDate.getTimeInMillis(), alarmSender);
            }
        }
    }

    /**
     * Maps offsets -3, -2 and -1 to January 4, February 1 and March 1 at 10:00 local time;
     * GregorianCalendar months are zero-based, so 0 is January.
     */
    public static Map<Integer, Date> getDateMap(int currentEasterYear) {
        Map<Integer, Date> dateMap = new HashMap<>();

        // January 4
        GregorianCalendar cal = new GregorianCalendar(currentEasterYear, 0, 4, 10, 0);
        Date januaryFourth = cal.getTime();

        // February 1
        cal = new GregorianCalendar(currentEasterYear, 1, 1, 10, 0);
        Date februaryFirst = cal.getTime();

        // March 1
        cal = new GregorianCalendar(currentEasterYear, 2, 1, 10, 0);
        Date marchFirst = cal.getTime();

        dateMap.put(-3, januaryFourth);
        dateMap.put(-2, februaryFirst);
        dateMap.put(-1, marchFirst);

        return dateMap;
    }
}
