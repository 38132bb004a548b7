package vn.evrero.uismobie;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import support.Screens;
import support.Wait;
import vn.evrero.uismobie.model.Schedule;
import vn.evrero.uismobie.reminder.ActivityReminder;
import vn.evrero.uismobie.reminder.Reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: a class reminder's alarm, its notification and the reminder screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static String text(ActivityReminder screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachAlarmNotifiesAndItsNotificationOpensThatReminder() throws Exception {
        ActivityMain main = Screens.main();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        Wait.until(() -> alarms.getScheduledAlarms().size() > 1);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        Reminder first = shadowOf(scheduled.get(0).operation).getSavedIntent().getParcelableExtra("reminder");
        Reminder second = shadowOf(scheduled.get(1).operation).getSavedIntent().getParcelableExtra("reminder");
        scheduled.get(0).operation.send();
        scheduled.get(1).operation.send();
        Screens.idle();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, notifications.size());
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        for (Reminder reminder : new Reminder[] {first, second}) {
            Notification notification = notifications.getNotification(reminder.id);
            assertEquals(reminder.content, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ActivityReminder.class.getName(), tap.getComponent().getClassName());
            ActivityReminder screen = Robolectric.buildActivity(ActivityReminder.class, tap).setup().get();
            assertEquals(reminder.content, text(screen, R.id.title));
            assertEquals(day.format(new Date(reminder.time)), text(screen, R.id.date));
            Schedule lesson = new Gson().fromJson(reminder.data, Schedule.class);
            assertEquals(lesson.beginTime + " - " + lesson.endTime, text(screen, R.id.time));
            assertEquals(lesson.campus + ", phòng " + lesson.room, text(screen, R.id.place));
            assertEquals("Giảng viên: " + lesson.professor, text(screen, R.id.professor));
        }
        assertNotEquals(first.time, second.time);
    }
}
