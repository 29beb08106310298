/*
 * Robolectric tests of notification scheduling: the service MainActivity starts, the boot
 * receiver, and the notification a fired alarm posts. Each test sets the saved start with
 * startDaysAgo before driving the code, then reads the alarms back from the shadow AlarmManager. A
 * start 30 days ahead yields one alarm per moment, 19 in all, each with its own request code. Past
 * moments, or a denied exact-alarm permission, yield none.
 */
package com.calvirel.easternow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.receivers.BootUpReschedulerReceiver;
import com.calvirel.easternow.services.NotifyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmsTest extends Phone {

    /**
     * Reads back every alarm scheduled so far from the shadow AlarmManager.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Runs the service with the intent MainActivity starts it with, as the system would.
     */
    private void runNotifyServiceFromMain() {
        launch();
        // Takes the service intent that launching MainActivity queued and checks it targets
        // NotifyService before running it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 calls onStartCommand with the captured intent.
        Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void notifyServiceSchedulesOneExactAlarmPerFutureMoment() {
        startDaysAgo(-30);
        runNotifyServiceFromMain();

        // Distinct request codes show that no alarm's PendingIntent took the place of another: 19
        // alarms carry 19 codes.
        Set<Integer> codes = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        assertEquals(19, alarms().size());
        assertEquals(19, codes.size());
    }

    @Test
    public void pastMomentsGetNoAlarmAndNoneWithoutExactAlarmPermission() {
        startDaysAgo(10);
        runNotifyServiceFromMain();
        assertEquals(0, alarms().size());

        // Once the shadow refuses exact alarms, even a future start schedules nothing.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        startDaysAgo(-30);
        runNotifyServiceFromMain();
        assertEquals(0, alarms().size());
    }

    @Test
    public void serviceRestartedWithoutIntentSchedulesNothing() {
        startDaysAgo(-30);
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        // The system passes a null intent when it restarts a sticky service; onStartCommand must
        // still return START_STICKY and schedule nothing.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertEquals(0, alarms().size());
    }

    @Test
    public void bootReschedulesFromTheSavedStartAndIgnoresOtherActions() {
        startDaysAgo(-30);
        // Called directly with a time-change action, the receiver must schedule nothing.
        new BootUpReschedulerReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(0, alarms().size());

        // Sent as a real broadcast so the receiver is reached through its registration; idle()
        // lets it run before the count is checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(19, alarms().size());
    }

    @Test
    public void alarmPostsNotificationOnTheAppChannelThatOpensTheMoment() {
        startDaysAgo(-30);
        runNotifyServiceFromMain();
        // Fires the last scheduled alarm and expects exactly one notification, on a channel that
        // exists.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(alarms().size() - 1);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The alarm's intent names its moment through the momentIdentifier extra, and the
        // notification's short and expanded text must be that moment's snippet and body.
        String id = shadowOf(alarm.operation).getSavedIntent().getStringExtra("momentIdentifier");
        Moment moment = Database.with(app).getMoment(id);
        assertEquals(moment.getSnippet(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(moment.getBody(), notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // The tap intent must carry the same identifier, and a MomentActivity built from it must
        // show that moment's body.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(id, tap.getStringExtra("momentIdentifier"));
        MomentActivity opened = Robolectric.buildActivity(MomentActivity.class, tap).setup().get();
        assertEquals(moment.getBody(), text(opened, R.id.momentBody));
    }
}
