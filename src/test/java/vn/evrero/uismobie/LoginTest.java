/*
 * Drives the login flow from the start screen built in setUp, following each activity it starts
 * for a result. open builds the activity named by the latest started intent, with that same
 * intent. answer hands that activity's result back, as if it had finished. list waits for the
 * university list to fill, and pull fakes a pull-to-refresh gesture. The tests cover choosing a
 * university and refreshing the list, student and Office 365 login, re-login after a stale token,
 * and the offline university list.
 */
package vn.evrero.uismobie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import evrero.uis.core.manager.UniversityManager;
import evrero.uis.core.page.ActivityUniversities;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import support.App;
import support.Wait;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2, 3, 4, 20 and 21 from the launcher, against the replacement server: choosing a
 * university, student and Office 365 login, silent re-login on TOKEN_TIMEOUT, offline replies.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Display names of the two universities, in the order the list shows them.
     */
    private static final String DLU = "Trường Đại Học Đà Lạt";
    private static final String HCMUTE = "Đại Học Sư Phạm Kỹ Thuật Tp.HCM";

    private ActivityStart mStart;

    @Before
    public void setUp() {
        // Reset comes first because setup already runs the start screen's creation against
        // whatever state is present.
        App.reset();
        mStart = Robolectric.buildActivity(ActivityStart.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from) {
        // peek leaves the intent queued, so a later answer from the same activity can still take
        // it with getNextStartedActivityForResult.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        try {
            // The cast is unchecked, so a wrong T fails only where the caller assigns the result.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView list(Activity universities) {
        final ListView list = (ListView) universities.findViewById(dn.library.utility.R.id.dn_cv_list_view);
        // The adapter arrives after a background load, so the wait ends only once it exists and
        // holds at least one row.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static String text(ListView list, int position) {
        // Asks the adapter for a fresh cell instead of reading laid-out children, so any position
        // can be read whether or not it is on screen.
        View cell = list.getAdapter().getView(position, null, list);
        return ((TextView) cell.findViewById(evrero.uis.core.R.id.content)).getText().toString();
    }

    /** Login opened from the launcher, with the first university chosen on the screen it opens. */
    private ActivityLogin login() {
        ActivityLogin login = open(mStart);
        ListView list = list(open(login));
        // In login(), open(login) only peeked the chooser's intent, so answer(login) can still
        // consume it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        answer(login, Activity.RESULT_OK);
        return login;
    }

    /** Gives from the result of the screen it opened last, as that screen finishing would. */
    private static void answer(Activity from, int resultCode) {
        // getNext removes the intent from the queue, so the next lookup sees the following start;
        // no result data is sent.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, resultCode, null);
    }

    /**
     * Drags the list down as a finger would. The refresh layout starts its spinner animation and
     * reports the refresh when that animation ends, which Robolectric, drawing nothing, never
     * tells the spinner view: that end is given here as a drawing pass would.
     */
    private static void pull(ViewGroup refresh) {
        // All four events share the down time t, and each event time is 50 ms after the one
        // before.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // At x 100, y goes 10, 40, 400, 800: one small move, then a long drag well past any pull
        // threshold, then release.
        int[] ys = {10, 40, 400, 800};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + 50 * i, actions[i], 100, ys[i], 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
        try {
            // onAnimationEnd is protected on View, so it is reached by reflection with access
            // forced.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < refresh.getChildCount(); i++) {
                // Every child except the ListView gets the call, which includes the spinner view.
                if (!(refresh.getChildAt(i) instanceof ListView)) {
                    end.invoke(refresh.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void chosenUniversityComesFromTheServerIsSavedAndShownOnLoginAndPullingReloads() {
        ActivityLogin login = open(mStart);
        ActivityUniversities universities = open(login);
        ListView list = list(universities);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(DLU, text(list, 0));

        // Kept for an identity check, since a finished refresh installs a new adapter object.
        ListAdapter first = list.getAdapter();
        pull((ViewGroup) universities.findViewById(dn.library.utility.R.id.dn_cv_refresh_view));
        // Compares references, so equal contents in the same adapter would not end the wait.
        Wait.until(() -> list.getAdapter() != first);
        assertEquals(HCMUTE, text(list, 1));

        // Choosing the second row must finish the chooser with RESULT_OK and store HCMUTE as the
        // university.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(universities).getResultCode());
        assertTrue(universities.isFinishing());
        assertEquals("HCMUTE", UniversityManager.getUniversity().id);
        // The login screen learns of the choice only through this result, then shows the stored
        // name.
        answer(login, Activity.RESULT_OK);
        assertEquals(HCMUTE, ((TextView) login.findViewById(R.id.university)).getText().toString());
    }

    @Test
    public void studentLoginToastsEmptyFieldsShowsTheServersMessageAndOnSuccessOpensMain() {
        ActivityLogin login = login();
        EditText id = (EditText) login.findViewById(R.id.username);
        EditText password = (EditText) login.findViewById(R.id.password);
        View button = login.findViewById(R.id.login);

        button.performClick();
        // The empty id is reported first; the password check only runs once an id is set.
        assertEquals("Bạn chưa nhập mã sinh viên!", ShadowToast.getTextOfLatestToast());
        id.setText(App.STUDENT);
        button.performClick();
        assertEquals("Bạn chưa nhập mật khẩu!", ShadowToast.getTextOfLatestToast());
        password.setText("654321");
        button.performClick();
        // A wrong password shows the server's message as a toast, and no user is stored.
        Wait.until(() -> "Mã sinh viên hoặc mật khẩu không đúng!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserManager.getUser());

        password.setText(App.PASSWORD);
        button.performClick();
        Wait.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("Nguyễn Văn An", UserManager.getUser().studentName);
        // The password used is also kept in the login holder.
        assertEquals(App.PASSWORD, UserManager.getLoginHolder().pw);
        // Delivering RESULT_OK to the start screen makes it route on to the main screen.
        answer(mStart, Activity.RESULT_OK);
        assertEquals(ActivityMain.class.getName(), shadowOf(mStart).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void office365LoginAsksTheSignInServiceForTheAccountThenReadsMeAndLogsInByEmail() {
        ActivityLogin login = login();
        login.findViewById(R.id.loginwithoffice365).performClick();
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(signIn).getView()).setText("binh.tt@sv.uis.example");
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Wait.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User user = UserManager.getUser();
        assertEquals("1610002", user.studentId);
        assertEquals("Trần Thị Bình", user.studentName);
        answer(mStart, Activity.RESULT_OK);
        assertEquals(ActivityMain.class.getName(), shadowOf(mStart).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void tokenTheServerNoLongerKnowsIsRenewedSilentlyAndTheSameRequestDelivers() {
        // Replacing the token with "stale" and saving it makes the main screen's first request
        // carry a token the server rejects.
        User user = App.signIn();
        user.token = "stale";
        UserManager.saveUser(user);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ViewPager week = (ViewPager) main.findViewById(R.id.pager);
        Wait.until(() -> week.getAdapter() != null);
        // Pages in the week pager mean the timetable request delivered despite the stale token.
        assertTrue(week.getAdapter().getCount() > 0);
        // A new token proves a re-login happened without any screen being shown.
        assertNotEquals("stale", UserManager.getUser().token);
        assertEquals("Nguyễn Văn An", UserManager.getUser().studentName);
    }

    @Test
    public void withoutNetworkTheUniversityListOfTheLastOnlineLoadIsShown() {
        ActivityLogin login = login();
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the app see no connection; it is set after login() so the list
        // was first loaded online.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        login.findViewById(R.id.university).performClick();
        ListView list = list(open(login));
        assertEquals(DLU, text(list, 0));
        assertEquals(HCMUTE, text(list, 1));
    }
}
