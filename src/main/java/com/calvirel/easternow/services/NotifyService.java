/*
 * Service that reschedules moment alarms whenever it is started. onStartCommand takes the start
 * date from the START_DATE extra, and onStart takes it from Preferences. Both load that date's
 * moments from the database and pass them to AlarmReceiver.setAlarms.
 */
package com.calvirel.easternow.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.app.Preferences;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.receivers.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NotifyService extends Service {
    /**
     * The moment keys hold the same strings that AlarmReceiver and LocalNotificationUtility use as
     * literal extra keys, so the two sets must stay in step.
     */
    public static final String DAY_KEY = "dayKey";
    public static final String MOMENT_BODY = "momentBody";
    public static final String MOMENT_SNIPPET = "momentSnippet";
    public static final String MOMENT_IDENTIFER = "momentIdentifier";
    public static final String START_DATE = "startDate";
    public static final String REQUEST_CODE = "requestCode";
    public static final String TAG = "NotifyService";
    public static final String DAY_OFFSET = "dayOffset";
    public static final String DELAY = "delay";

    AlarmReceiver alarm = new AlarmReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra gives 0, the epoch; that date is non-null, so setAlarms keeps it and
            // does not fall back to Palm Sunday.
            long startTime = intent.getLongExtra(START_DATE, 0);
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeInMillis(startTime);
            List<Moment> dayMoments = Database.with(getApplication()).getMoments(currentTime.getTime());
            // The formatter is only used for the debug log line below.
            SimpleDateFormat mDateFormat = new SimpleDateFormat("h:mma MM/dd/yyyy", Locale.US);
            Log.d(TAG, mDateFormat.format(currentTime.getTime()) + " start date");

            alarm.setAlarms(this, dayMoments, currentTime.getTime());
        }
        // START_STICKY lets the system restart the service with a null intent, which the check
        // above covers by doing nothing.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Preferences preferences = Preferences.getInstance(this);
        // The start time comes from preferences here instead of from the intent.
        long startDate = preferences.getStartTime();
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(startDate);

        List<Moment> dayMoments = Database.with(getApplication()).getMoments(currentTime.getTime());
        Log.d(TAG, startDate + " millis");
        alarm.setAlarms(this, dayMoments, currentTime.getTime());
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

}
