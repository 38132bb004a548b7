/*
 * Checks the reminder path from scheduled alarm to notification to reminder screen through
 * Robolectric's shadow AlarmManager and NotificationManager. The first test reads the reminder out
 * of each alarm's PendingIntent and fires the first two alarms. It then finds each notification by
 * the reminder's id and builds the reminder screen from the notification's content intent,
 * comparing it with the lesson parsed from the reminder's JSON. It does the same for one exam
 * reminder once the exam page has loaded. The second test feeds empty class and exam data to the
 * managers and expects no alarm to remain.
 */
package vn.evrero.uismobie;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
import vn.evrero.uismobie.fragment.FragmentExamSchedule;
import vn.evrero.uismobie.manager.ExamScheduleManager;
import vn.evrero.uismobie.manager.ScheduleManager;
import vn.evrero.uismobie.model.ExamTerm;
import vn.evrero.uismobie.model.Schedule;
import vn.evrero.uismobie.model.ScheduleWeek;
import vn.evrero.uismobie.reminder.ActivityReminder;
import vn.evrero.uismobie.reminder.Reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: class and exam reminders' alarms, their notifications and the reminder screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static String text(ActivityReminder screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The reminder travels as the parcelable extra "reminder" inside the intent saved in the
     * alarm's PendingIntent.
     */
    private static Reminder reminder(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getParcelableExtra("reminder");
    }

    @Test
    public void eachAlarmNotifiesAndItsNotificationOpensThatReminder() throws Exception {
        ActivityMain main = Screens.main();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // More than one alarm is needed because the first two are fired below.
        Wait.until(() -> alarms.getScheduledAlarms().size() > 1);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        Reminder first = reminder(scheduled.get(0));
        Reminder second = reminder(scheduled.get(1));
        // send() delivers the saved intents as if the alarms went off; idle then lets the posted
        // work run so the notifications exist.
        scheduled.get(0).operation.send();
        scheduled.get(1).operation.send();
        Screens.idle();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only the two fired alarms may have produced notifications.
        assertEquals(2, notifications.size());
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        for (Reminder reminder : new Reminder[] {first, second}) {
            // Each notification is posted under its reminder's id, which is how it is looked up
            // here.
            Notification notification = notifications.getNotification(reminder.id);
            assertEquals(reminder.content, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(ActivityReminder.class.getName(), tap.getComponent().getClassName());
            ActivityReminder screen = Robolectric.buildActivity(ActivityReminder.class, tap).setup().get();
            assertEquals(reminder.content, text(screen, R.id.title));
            assertEquals(day.format(new Date(reminder.time)), text(screen, R.id.date));
            // A class reminder's data is the lesson as JSON; the screen must show its begin and
            // end time, campus and room, and professor in the formats asserted below.
            Schedule lesson = new Gson().fromJson(reminder.data, Schedule.class);
            assertEquals(lesson.beginTime + " - " + lesson.endTime, text(screen, R.id.time));
            assertEquals(lesson.campus + ", phòng " + lesson.room, text(screen, R.id.place));
            assertEquals("Giảng viên: " + lesson.professor, text(screen, R.id.professor));
        }
        // Distinct trigger times show the two notifications came from different reminders, not the
        // same one twice.
        assertNotEquals(first.time, second.time);

        // An exam reminder's screen shows the exam: name, date, time and campus.
        Screens.open(main, 5, FragmentExamSchedule.class);
        // Exam alarms are looked for only after the exam schedule has loaded, following drawer
        // position 5.
        Wait.until(() -> ExamScheduleManager.getCalendars().length > 0);
        // Picks the exam alarm whose title contains "lịch thi" and whose content names the
        // subject; get() fails the test if none matches.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> reminder(a).title.contains("lịch thi") && reminder(a).content.equals("Cơ sở dữ liệu")).findFirst().get();
        alarm.operation.send();
        Screens.idle();
        Intent tap = shadowOf(notifications.getNotification(reminder(alarm).id).contentIntent).getSavedIntent();
        ActivityReminder screen = Robolectric.buildActivity(ActivityReminder.class, tap).setup().get();
        assertEquals("Cơ sở dữ liệu", text(screen, R.id.title));
        // The server's exam falls three days from today, so the expected date is computed from the
        // current day; an exam leaves the professor line empty.
        assertEquals(LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(screen, R.id.date));
        assertEquals("7g30", text(screen, R.id.time));
        assertEquals("Cơ sở 1, phòng A21.101", text(screen, R.id.place));
        assertEquals("", text(screen, R.id.professor));
    }

    @Test
    public void aNewScheduleWithoutTheClassesAndExamsCancelsTheirAlarms() {
        ActivityMain main = Screens.main();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        Wait.until(() -> alarms.getScheduledAlarms().size() > 1);
        Screens.open(main, 5, FragmentExamSchedule.class);
        Wait.until(() -> ExamScheduleManager.getCalendars().length > 0);
        // The term is over: the new replies hold no classes and no exams.
        ScheduleManager.update(main, new ScheduleWeek[0]);
        ExamScheduleManager.update(main, new ExamTerm[0]);
        // Both updates must cancel the alarms of items missing from the new data; after two empty
        // replies none may remain.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
