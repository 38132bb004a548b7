/*
 * Checks the study programme and study unit pages when a second student signs in on the same
 * running app. The helper signs in one student, opens the page, and logs out through the menu and
 * its confirm dialog. It then signs in the test student and builds a fresh main screen, and the
 * tests check that the page shows only the second student's data. One test also plants an empty
 * programme array in the page's static field and checks the progress view still ends.
 */
package vn.evrero.uismobie;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dn.library.utility.view.model.RecyclerAdapter;

import support.App;
import support.Screens;
import support.Wait;
import vn.evrero.uismobie.fragment.FragmentStudyProgram;
import vn.evrero.uismobie.fragment.FragmentStudyUnit;
import vn.evrero.uismobie.model.StudyProgram;
import vn.evrero.uismobie.model.StudyUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: the study programme and the planned study units, from the drawer, after another student's logout. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    /**
     * Another student opens the page and logs out, then the test's student signs in in the same
     * run of the app, as on a shared phone: the page must not keep the other student's programmes.
     */
    private static ActivityMain afterAnotherStudent(int position, Class<? extends Fragment> page) {
        // Resets app and server state before the first student signs in.
        App.reset();
        App.signIn("1610002", "binh2024");
        ActivityMain other = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Spinner programmes = (Spinner) Screens.open(other, position, page).getView().findViewById(R.id.spinner);
        Wait.until(() -> programmes.getAdapter() != null);
        // Waiting for the adapter and checking its first entry proves the first student's
        // programmes were loaded before the logout.
        assertEquals("Kế toán (chính quy)", programmes.getAdapter().getItem(0).toString());
        // Logout goes through the options menu and only completes when the confirm dialog's
        // positive button is pressed.
        shadowOf(other).clickMenuItem(R.id.action_logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        App.signIn(App.STUDENT, App.PASSWORD);
        // A new main activity in the same process, so static state left by the first student is
        // still in memory unless logout cleared it.
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    @Test
    public void programmeShowsCurriculaBySemesterAndTheSpinnerSwitchesProgramme() {
        ActivityMain main = afterAnotherStudent(3, FragmentStudyProgram.class);
        // The helper opened the page on the first student's activity; this opens it on the new one
        // and returns its fragment.
        FragmentStudyProgram fragment = Screens.open(main, 3, FragmentStudyProgram.class);
        assertEquals("Chương trình đào tạo", ((TextView) main.findViewById(R.id.title)).getText().toString());

        // Six rows mixing headers and courses: rows 1 and 2 must be semester headers and row 5 a
        // course with its credit count.
        RecyclerView list = Screens.rows(fragment.getView(), 6);
        assertEquals("Học kỳ 1", Screens.header(list, 1));
        assertEquals("Học kỳ 2", Screens.header(list, 2));
        assertEquals("Mạng máy tính", Screens.text(list, 5, R.id.name).getText().toString());
        assertEquals("- Số học phần: 3", Screens.text(list, 5, R.id.credit).getText().toString());

        Spinner spinner = (Spinner) fragment.getView().findViewById(R.id.spinner);
        assertEquals("Tiếng Anh (song ngành)", spinner.getAdapter().getItem(1).toString());
        // Selecting the second programme must reload the list with that programme's single course.
        spinner.setSelection(1);
        list = Screens.rows(fragment.getView(), 1);
        assertEquals("Nghe nói 1", Screens.text(list, 0, R.id.name).getText().toString());
    }

    @Test
    public void reopenedWithNoProgrammesTheProgressEnds() throws Exception {
        ActivityMain main = Screens.main();
        // Waits for the first load to end so the progress view's later state reflects only the
        // reopened page.
        Wait.until(() -> !main.getProgressView().isShowing());
        // What an earlier opening kept of a reply with no programmes.
        Field programmes = FragmentStudyProgram.class.getDeclaredField("STUDY_PROGRAMS");
        programmes.setAccessible(true);
        // The field is static, so null is passed as the target; setAccessible lets the test write
        // it whatever its access.
        programmes.set(null, new StudyProgram[0]);
        Screens.open(main, 3, FragmentStudyProgram.class);
        Screens.idle();
        // With an empty array already held, opening the page must still hide the progress view.
        assertFalse(main.getProgressView().isShowing());
    }

    @Test
    public void studyUnitsListsThePlannedUnitsOfTheProgramme() {
        ActivityMain main = afterAnotherStudent(4, FragmentStudyUnit.class);
        FragmentStudyUnit fragment = Screens.open(main, 4, FragmentStudyUnit.class);
        RecyclerView list = Screens.rows(fragment.getView(), 3);
        assertEquals("Công nghệ thông tin (chính quy)", Screens.header(list, 0));
        assertEquals("Lập trình web", Screens.text(list, 2, R.id.name).getText().toString());
        assertEquals("- Mã môn: CT203", Screens.text(list, 2, R.id.id).getText().toString());
        assertEquals("- Số học phần: 3", Screens.text(list, 2, R.id.credit).getText().toString());
        // The adapter's item at row 2 is the StudyUnit itself, so its id and its first content's
        // study unit id are checked beyond what the row shows.
        StudyUnit unit = (StudyUnit) ((RecyclerAdapter) list.getAdapter()).getItemAt(2);
        assertEquals("CT203", unit.id);
        assertEquals("CT203-01", unit.contents[0].studyUnitId);

        ((Spinner) fragment.getView().findViewById(R.id.spinner)).setSelection(1);
        // After the spinner picks the second programme, the list holds one unit, AV101.
        list = Screens.rows(fragment.getView(), 1);
        assertEquals("AV101", ((StudyUnit) ((RecyclerAdapter) list.getAdapter()).getItemAt(0)).id);
    }
}
