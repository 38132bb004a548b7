/*
 * Builds the signed-in main screen and checks the drawer header against the stored student and
 * university. It clicks each drawer entry from last to first, checking the fragment class and
 * title. The header rows open the news browser, the profile and the university detail, checked
 * through the intents they start. The logout test first has reminders set, then rebuilds the start
 * and main screens with AsyncTasks held back. It checks that cancelling the dialog keeps the user
 * and confirming clears the user and alarms and finishes main. The start screen then routes to
 * login.
 */
package vn.evrero.uismobie;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import evrero.uis.core.manager.UniversityManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import support.Screens;
import support.Wait;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.fragment.FragmentExamSchedule;
import vn.evrero.uismobie.fragment.FragmentMessage;
import vn.evrero.uismobie.fragment.FragmentSchedule;
import vn.evrero.uismobie.fragment.FragmentScore;
import vn.evrero.uismobie.fragment.FragmentStudyProgram;
import vn.evrero.uismobie.fragment.FragmentStudyUnit;
import vn.evrero.uismobie.fragment.FragmentTuition;
import vn.evrero.uismobie.manager.ExamScheduleManager;
import vn.evrero.uismobie.manager.ScheduleManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6, 7 and 16: the main screen's drawer, news, profile and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerShowsTheStudentAndEachEntryOpensItsFragmentWithItsTitle() {
        ActivityMain main = Screens.main();
        assertEquals("Nguyễn Văn An", text(main, R.id.studentName));
        assertEquals("1610001", text(main, R.id.studentId));
        assertEquals("Trường Đại Học Đà Lạt", text(main, R.id.university));

        Class<?>[] pages = {FragmentSchedule.class, FragmentMessage.class, FragmentStudyProgram.class,
                FragmentStudyUnit.class, FragmentExamSchedule.class, FragmentScore.class, FragmentTuition.class};
        String[] titles = {"Thời khóa biểu", "Tin nhắn", "Chương trình đào tạo", "Đăng ký học phần", "Lịch thi",
                "Xem điểm", "Học phí"};
        // The toolbar shows the page title alone, without the activity's label.
        assertTrue(TextUtils.isEmpty(((Toolbar) main.findViewById(R.id.toolbar)).getTitle()));
        ListView list = Screens.drawer(main);
        // One header row plus the seven entries, so 8 rows.
        assertEquals(1 + pages.length, list.getCount());
        // From the last entry up, so that every click changes the page (the first one is open).
        for (int i = pages.length; i >= 1; i--) {
            // Row i is entry i - 1 of pages and titles because row 0 is the header.
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            // Idling runs the fragment transaction the click queued, so the lookup below sees the
            // new page.
            Screens.idle();
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertEquals(pages[i - 1], page.getClass());
            assertEquals(titles[i - 1], text(main, R.id.title));
        }
    }

    @Test
    public void feedHeaderOpensTheNewsPageAndAnEmptyNewsUrlToasts() {
        ActivityMain main = Screens.main();
        ListView list = Screens.drawer(main);
        // Row 0 is the feed header; clicking it starts the browser on the university's news
        // address.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityBrowser.class.getName(), intent.getComponent().getClassName());
        ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.dn_cv_web_view);
        assertEquals(UniversityManager.getUniversity().newsUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/news/DLU"));

        // With no university chosen, the browser has no address, loads nothing and toasts a
        // connection error instead.
        UniversityManager.reset();
        browser = Robolectric.buildActivity(ActivityBrowser.class, intent).setup().get();
        assertNull(shadowOf((WebView) browser.findViewById(R.id.dn_cv_web_view)).getLastLoadedUrl());
        assertEquals("Lỗi kết nối!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileHeaderOpensTheStoredUsersProfileAndTheUniversityNameItsDetail() {
        ActivityMain main = Screens.main();
        main.findViewById(R.id.clickView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityProfile.class.getName(), intent.getComponent().getClassName());
        String detail = text(Robolectric.buildActivity(ActivityProfile.class, intent).setup().get(), R.id.detail);
        // Each field is a line starting with "● ", so the checks match whole lines, newlines
        // included.
        assertTrue(detail, detail.contains("● Mã sinh viên: 1610001\n● Tên sinh viên: Nguyễn Văn An\n"));
        assertTrue(detail, detail.contains("● Chuyên ngành: Công nghệ thông tin\n"));
        assertTrue(detail, detail.contains("NGƯỜI LIÊN LẠC\n● Họ tên: Nguyễn Văn Bình\n"));
        assertTrue(detail, detail.contains("GIẢNG VIÊN\n● Họ tên: ThS. Lê Thị Hoa\n● Điện thoại: 0902000001"));

        main.findViewById(R.id.university).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityUniversityDetail.class.getName(), intent.getComponent().getClassName());
        // The toolbar's up arrow closes the detail.
        ActivityUniversityDetail university = Robolectric.buildActivity(ActivityUniversityDetail.class, intent).setup().get();
        // android.R.id.home is the toolbar's up arrow.
        shadowOf(university).clickMenuItem(android.R.id.home);
        assertTrue(university.isFinishing());
    }

    @Test
    public void logoutAfterConfirmingClearsTheUserAndAlarmsAndStartRoutesToLogin() {
        ActivityMain first = Screens.main();
        // The timetable and exam pages set their reminders before the app starts again: logout cancels them.
        Screens.open(first, 5, FragmentExamSchedule.class);
        // Opening the exam page while the timetable page loads leaves both managers with
        // calendars, and so with reminders set.
        Wait.until(() -> ExamScheduleManager.getCalendars().length > 0 && ScheduleManager.getCalendars().length > 0);
        // With a user stored, the new start screen routes straight to the main screen.
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        ShadowActivity startShadow = shadowOf(start);
        Intent intent = startShadow.getNextStartedActivityForResult().intent;
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        // This screen's timetable request is held back, so logout comes before its reply: class alarms go too.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // No calendars, because the held request has not replied.
        assertEquals(0, ScheduleManager.getCalendars().length);

        shadowOf(main).clickMenuItem(R.id.action_logout);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels: the user stays and main keeps running.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(UserManager.getUser() != null && !main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.action_logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(UserManager.getUser());
        // No alarms left, including the reminders set by the first main screen.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        // Feeding main's result back to the start screen makes it start login next.
        startShadow.receiveResult(intent, shadowOf(main).getResultCode(), null);
        assertEquals(ActivityLogin.class.getName(), startShadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
