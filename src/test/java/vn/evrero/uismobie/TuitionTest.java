/*
 * Runs the tuition screen under Robolectric in two tests. The first checks the paid list's term
 * headers and the name, date and amount lines of its first row, then moves the spinner to its
 * second entry and checks the owed list. The second clears the signed-in user before the screen
 * opens and expects a list with no rows.
 */
package vn.evrero.uismobie;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Screens;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.fragment.FragmentTuition;

import static org.junit.Assert.assertEquals;

/** Job 15: tuition paid and owed, by term, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class TuitionTest {
    @Test
    public void paidAndOwedByTermWithFormattedAmounts() {
        ActivityMain main = Screens.main();
        FragmentTuition fragment = Screens.open(main, 7, FragmentTuition.class);
        RecyclerView list = Screens.rows(fragment.getView(), 3);
        assertEquals("Học kỳ 1 (2023 - 2024)", Screens.header(list, 0));
        assertEquals("Học kỳ 2 (2023 - 2024)", Screens.header(list, 2));
        assertEquals("Học phí [HK01 2023-2024]", Screens.text(list, 0, R.id.name).getText().toString());
        assertEquals("- Ngày đóng: 15/09/2023", Screens.text(list, 0, R.id.time).getText().toString());
        // Amounts are shown with comma-grouped thousands followed by VNĐ.
        assertEquals("- Số tiền: 5,400,000 VNĐ", Screens.text(list, 0, R.id.money).getText().toString());

        // Owed: what is left of HK02 (its debt comes signed) and all of this year's fee.
        ((Spinner) fragment.getView().findViewById(R.id.spinner)).setSelection(1);
        // The list is looked up again from the fragment's view after the selection change instead
        // of reusing the earlier reference.
        list = Screens.rows(fragment.getView(), 2);
        assertEquals("Học kỳ 1 (2024 - 2025)", Screens.header(list, 1));
        assertEquals("- Số tiền: 2,400,000 VNĐ", Screens.text(list, 0, R.id.money).getText().toString());
        assertEquals("- Ngày ghi nợ: 01/09/2024", Screens.text(list, 1, R.id.time).getText().toString());
        assertEquals("- Số tiền: 5,600,000 VNĐ", Screens.text(list, 1, R.id.money).getText().toString());
        // The owed row's name text colour is compared as the int that Color.parseColor gives for
        // #CC5848.
        assertEquals(Color.parseColor("#CC5848"), Screens.text(list, 1, R.id.name).getCurrentTextColor());
    }

    @Test
    public void withNoUserSignedInThePageOpensEmpty() {
        ActivityMain main = Screens.main();
        // The user is reset after ActivityMain is built but before the fragment opens, so the
        // fragment starts with no user signed in.
        UserManager.reset();
        FragmentTuition fragment = Screens.open(main, 7, FragmentTuition.class);
        Screens.idle();
        assertEquals(0, Screens.rows(fragment.getView(), 0).getChildCount());
    }
}
