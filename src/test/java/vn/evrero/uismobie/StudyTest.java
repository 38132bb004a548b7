package vn.evrero.uismobie;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dn.library.utility.view.model.RecyclerAdapter;

import support.Screens;
import vn.evrero.uismobie.fragment.FragmentStudyProgram;
import vn.evrero.uismobie.fragment.FragmentStudyUnit;
import vn.evrero.uismobie.model.StudyUnit;

import static org.junit.Assert.assertEquals;

/** Jobs 11 and 12: the study programme and the planned study units, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    @Test
    public void programmeShowsCurriculaBySemesterAndTheSpinnerSwitchesProgramme() {
        ActivityMain main = Screens.main();
        FragmentStudyProgram fragment = Screens.open(main, 3, FragmentStudyProgram.class);
        assertEquals("Chương trình đào tạo", ((TextView) main.findViewById(R.id.title)).getText().toString());

        RecyclerView list = Screens.rows(fragment.getView(), 6);
        assertEquals("Học kỳ 1", Screens.header(list, 1));
        assertEquals("Học kỳ 2", Screens.header(list, 2));
        assertEquals("Mạng máy tính", Screens.text(list, 5, R.id.name).getText().toString());
        assertEquals("- Số học phần: 3", Screens.text(list, 5, R.id.credit).getText().toString());

        Spinner spinner = (Spinner) fragment.getView().findViewById(R.id.spinner);
        assertEquals("Tiếng Anh (song ngành)", spinner.getAdapter().getItem(1).toString());
        spinner.setSelection(1);
        list = Screens.rows(fragment.getView(), 1);
        assertEquals("Nghe nói 1", Screens.text(list, 0, R.id.name).getText().toString());
    }

    @Test
    public void studyUnitsListsThePlannedUnitsOfTheProgramme() {
        ActivityMain main = Screens.main();
        FragmentStudyUnit fragment = Screens.open(main, 4, FragmentStudyUnit.class);
        RecyclerView list = Screens.rows(fragment.getView(), 3);
        StudyUnit unit = (StudyUnit) ((RecyclerAdapter) list.getAdapter()).getItemAt(2);
        assertEquals("CT203", unit.id);
        assertEquals("CT203-01", unit.contents[0].studyUnitId);

        ((Spinner) fragment.getView().findViewById(R.id.spinner)).setSelection(1);
        list = Screens.rows(fragment.getView(), 1);
        assertEquals("AV101", ((StudyUnit) ((RecyclerAdapter) list.getAdapter()).getItemAt(0)).id);
    }
}
