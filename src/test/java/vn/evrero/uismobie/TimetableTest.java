/*
 * Checks the timetable on the main screen's pager, which shows seven day pages of the current week
 * starting on Sunday, each found by the date text it shows. One test checks that the pager opens
 * on today and what the share intent says for a class day and for an empty Sunday. Another checks
 * that the date picker offers only class days and moves the pager to the picked day. A third
 * checks that class reminders are set with AlarmManager an hour before each coming class. The last
 * checks that with no network the picker is not shown and a toast appears instead.
 */
package vn.evrero.uismobie;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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
import vn.evrero.uismobie.reminder.Reminder;
import vn.evrero.uismobie.reminder.ReminderReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the timetable (FragmentSchedule), the first page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    /**
     * Format the pages print and the share text uses; shared by all the tests and helpers.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Waits for both an adapter and at least one laid-out page, since page() scans only laid-out
     * children.
     */
    private static ViewPager pager(ActivityMain main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        Wait.until(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        return pager;
    }

    /** The page the pager shows, found by the date it should carry. */
    private static View page(ViewPager pager, Calendar day) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.date)).getText().toString().equals(DAY.format(day.getTime()))) {
                return page;
            }
        }
        throw new AssertionError("no page for " + DAY.format(day.getTime()));
    }

    /**
     * Clicking share starts a chooser; the text is in the intent the chooser wraps as its
     * EXTRA_INTENT.
     */
    private static String shared(ActivityMain main) {
        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Midnight of the given weekday (Calendar.MONDAY...) in the week (Sunday first) weeks from now. */
    private static Calendar day(int weeks, int dayOfWeek) {
        // Starts from now and clears the time of day, so the result matches page dates and can
        // equal a reminder's exact millisecond.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Moves to the requested weekday of this week, then by whole weeks. Example: on a Thursday
        // (5), asking for MONDAY (2) with weeks 1 adds 7 + 2 − 5 = 4 days, next Monday; with weeks
        // 0 it adds −3, this week's Monday, which may be past.
        day.add(Calendar.DAY_OF_YEAR, 7 * weeks + dayOfWeek - day.get(Calendar.DAY_OF_WEEK));
        return day;
    }

    @Test
    public void weekPagerOpensOnTodayAndSharesTheShownDay() {
        ActivityMain main = Screens.main();
        ViewPager pager = pager(main);
        // Today at midnight, taken as week 0 of today's own weekday.
        Calendar today = day(0, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        assertEquals(7, pager.getAdapter().getCount());
        // Pager positions run from Sunday at 0 to Saturday at 6, so a day's index is its
        // DAY_OF_WEEK minus 1; the same rule sets Monday, Sunday and Wednesday below.
        assertEquals(today.get(Calendar.DAY_OF_WEEK) - 1, pager.getCurrentItem());
        page(pager, today);

        pager.setCurrentItem(Calendar.MONDAY - 1);
        Screens.idle();
        Calendar monday = day(0, Calendar.MONDAY);
        View page = page(pager, monday);
        assertEquals("Thứ 2", ((TextView) page.findViewById(R.id.dayOfWeek)).getText().toString());
        // Monday has a class, so the empty view is gone and the share text lists its lesson.
        assertEquals(View.GONE, page.findViewById(R.id.empty).getVisibility());
        assertEquals("Lịch học Thứ 2 - " + DAY.format(monday.getTime()) + " Lớp CTK40:\n"
                + "- Tiết 1-3, Từ 7g00 đến 9g30: Cơ sở dữ liệu tại Cơ sở 1, phòng A21.101.", shared(main));

        pager.setCurrentItem(Calendar.SUNDAY - 1);
        Screens.idle();
        Calendar sunday = day(0, Calendar.SUNDAY);
        // Sunday has no class: the empty view shows and the share text says there is no schedule
        // that day.
        assertEquals(View.VISIBLE, page(pager, sunday).findViewById(R.id.empty).getVisibility());
        assertEquals("Lớp CTK40 không có lịch học vào Chủ Nhật - " + DAY.format(sunday.getTime()) + ".", shared(main));
    }

    @Test
    public void datePickerOffersOnlyClassDaysAndMovesThePagerToThePickedDay() {
        ActivityMain main = Screens.main();
        ViewPager pager = pager(main);
        main.findViewById(R.id.calendar).performClick();
        Screens.idle();
        // The picker is looked up through getFragmentManager by the tag it was shown under.
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Chọn ngày");
        List<Integer> weekdays = new ArrayList<>();
        for (Calendar c : picker.getSelectableDays()) {
            weekdays.add(c.get(Calendar.DAY_OF_WEEK));
        }
        // Monday, Tuesday, Wednesday and Saturday classes in the 13 weeks the server sends.
        assertEquals(4 * 13, weekdays.size());
        // The count alone would allow any weekdays; removing the four class weekdays and finding
        // none left shows no other weekday is offered.
        weekdays.removeAll(Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.SATURDAY));
        assertEquals(0, weekdays.size());

        // Three weeks ahead, so the pick is outside the current week; the pager must still land on
        // position WEDNESDAY − 1, showing the picked date.
        Calendar wednesday = day(3, Calendar.WEDNESDAY);
        // Selects the day as a tap on it would; the OK click then confirms the choice to the app.
        picker.onDayOfMonthSelected(wednesday.get(Calendar.YEAR), wednesday.get(Calendar.MONTH), wednesday.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(R.id.ok).performClick();
        Screens.idle();
        assertEquals(Calendar.WEDNESDAY - 1, pager.getCurrentItem());
        assertEquals("Thứ 4", ((TextView) page(pager, wednesday).findViewById(R.id.dayOfWeek)).getText().toString());
        assertEquals("Lịch học Thứ 4 - " + DAY.format(wednesday.getTime()) + " Lớp CTK40:\n"
                + "- Tiết 1-2, Từ 7g00 đến 8g40: Cơ sở dữ liệu tại Cơ sở 1, phòng A21.203.", shared(main));
    }

    @Test
    public void classRemindersAreScheduledAnHourBeforeEachComingClass() {
        ActivityMain main = Screens.main();
        pager(main);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Four classes a week: eight weeks ahead, and the rest of this one.
        int count = alarms.getScheduledAlarms().size();
        // The count is a range because the classes left this week depend on the day the test runs:
        // eight full weeks give 32, plus up to 4 from the current week.
        assertTrue("" + count, count >= 4 * 8 && count <= 4 * 9);
        // Next Monday at 06:00 is when the reminder for a Monday class starting at 7:00 should
        // fire.
        Calendar monday = day(1, Calendar.MONDAY);
        monday.set(Calendar.HOUR_OF_DAY, 6);
        Reminder found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Every alarm must target ReminderReceiver, wake the device, fire exactly at its
            // reminder's time and lie in the future.
            assertEquals(ReminderReceiver.class.getName(), intent.getComponent().getClassName());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            Reminder reminder = intent.getParcelableExtra("reminder");
            assertEquals(alarm.getTriggerAtMs(), reminder.time);
            assertTrue(reminder.time > System.currentTimeMillis());
            if (reminder.time == monday.getTimeInMillis()) {
                found = reminder;
            }
        }
        // The title marks the class start time with underline tags; the content is the subject.
        assertEquals("Bạn có lịch học lúc <u>7:00</u>", found.title);
        assertEquals("Cơ sở dữ liệu", found.content);
    }

    @Test
    public void withoutClassDaysTheDatePickerToasts() {
        App.signIn();
        // Clearing the active network keeps the schedule from loading, so the pager is left
        // without an adapter and the picker has no days to offer.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits for the failed load to end before tapping the calendar button.
        Wait.until(() -> !main.getProgressView().isShowing());
        main.findViewById(R.id.calendar).performClick();
        Screens.idle();
        assertNull(((ViewPager) main.findViewById(R.id.pager)).getAdapter());
        assertNull(main.getFragmentManager().findFragmentByTag("Chọn ngày"));
        assertEquals("Không có ngày để chọn!", ShadowToast.getTextOfLatestToast());
    }
}
