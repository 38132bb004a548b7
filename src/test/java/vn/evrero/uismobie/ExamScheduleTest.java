/*
 * Signs in, opens the exam schedule from drawer position 5 and waits for its day pager. The main
 * test picks the day three days ahead in the date picker. It then checks the pager moves to that
 * weekday and lists two exams, and counts the exam reminders in the shadow alarm manager. The
 * other two tests check that the stored schedule is read back when update gets null, and that
 * offline with nothing stored the calendar button only toasts.
 */
package vn.evrero.uismobie;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import support.App;
import support.Screens;
import support.Wait;
import vn.evrero.uismobie.fragment.FragmentExamSchedule;
import vn.evrero.uismobie.manager.ExamScheduleManager;
import vn.evrero.uismobie.model.Exam;
import vn.evrero.uismobie.reminder.Reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the exam schedule, from the drawer. The server puts the exams 3 and 5 days from today. */
@RunWith(RobolectricTestRunner.class)
public class ExamScheduleTest {
    /**
     * Same pattern as the text in each page's R.id.date view, so a page is matched by comparing
     * strings.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private static ViewPager open(ActivityMain main) {
        // Position 5 counts the drawer's header row as 0, making this the fifth entry.
        FragmentExamSchedule fragment = Screens.open(main, 5, FragmentExamSchedule.class);
        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.pager);
        Wait.until(() -> pager.getAdapter() != null);
        return pager;
    }

    /** The pager's page of one date. */
    private static View page(ViewPager pager, LocalDate date) {
        // Only the pages the pager has already created are searched; a date without a created page
        // ends in the AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.date)).getText().toString().equals(date.format(DATE))) {
                return page;
            }
        }
        throw new AssertionError("no page of " + date);
    }

    @Test
    public void pickingAnExamDayShowsItsExamsAndRemindersAreSet() {
        ActivityMain main = Screens.main();
        ViewPager pager = open(main);
        LocalDate today = LocalDate.now();
        // Pages are indexed by weekday with Sunday as 0: getValue runs from 1 for Monday to 7 for
        // Sunday, so % 7 maps Sunday to 0 and leaves Monday at 1.
        assertEquals(today.getDayOfWeek().getValue() % 7, pager.getCurrentItem());

        main.findViewById(R.id.calendar).performClick();
        // The picker lives in the platform fragment manager, not the support one, under this tag.
        Wait.until(() -> main.getFragmentManager().findFragmentByTag("Chọn ngày") != null);
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Chọn ngày");
        assertEquals(3, picker.getSelectableDays().length);
        LocalDate day = today.plusDays(3);
        // The picker takes a zero-based month, so March is passed as 2.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        // An always-true condition returns at once after the final idle, so this just runs the
        // tasks the OK click queued.
        Wait.until(() -> true);

        assertEquals(day.getDayOfWeek().getValue() % 7, pager.getCurrentItem());
        ListView exams = (ListView) page(pager, day).findViewById(R.id.listView);
        // Order matters: the first exam in the list is the one whose reminder time is checked
        // below.
        assertEquals(2, exams.getAdapter().getCount());
        assertEquals("Cơ sở dữ liệu", ((Exam) exams.getAdapter().getItem(0)).curriculumName);
        assertEquals("Nghe nói 1", ((Exam) exams.getAdapter().getItem(1)).curriculumName);

        // One hour before each exam still to come: 7g30 and 13g00 that day, 13g30 two days on.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        int reminded = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each scheduled alarm is read as carrying a Reminder extra; one without it would make
            // reminder null and fail here.
            Reminder reminder = shadowOf(alarm.operation).getSavedIntent().getParcelableExtra("reminder");
            if (reminder.title.contains("lịch thi")) {
                reminded++;
                if (reminder.content.equals("Cơ sở dữ liệu")) {
                    // 6:30 local time that day, one hour before the 7:30 exam, converted to epoch
                    // milliseconds through the system zone.
                    assertEquals(day.atTime(LocalTime.of(6, 30)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.getTriggerAtMs());
                }
            }
        }
        // Two exams on the chosen day plus one two days later give 3.
        assertEquals(3, reminded);
    }

    @Test
    public void theStoredScheduleIsReadBackWhenNoTermsArrive() {
        ActivityMain main = Screens.main();
        open(main);
        ExamScheduleManager.initialize();
        // Passing null terms leaves nothing new from the server, so the three calendars must come
        // from what opening the page stored.
        ExamScheduleManager.update(main, null);
        assertEquals(3, ExamScheduleManager.getCalendars().length);
    }

    @Test
    public void offlineWithNothingStoredThePickerSaysThereAreNoDays() {
        App.signIn();
        // Set before the activity is built, so the very first load already sees no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Screens.open(main, 5, FragmentExamSchedule.class);
        // Runs the queued tasks once so the offline load has ended before the click.
        Wait.until(() -> true);
        main.findViewById(R.id.calendar).performClick();
        assertEquals("Không có ngày để chọn!", ShadowToast.getTextOfLatestToast());
    }
}
