/*
 * Opens the score page from drawer position 6 and checks four rows under two term headers. It
 * checks the second-attempt mark text and the red colour of a failing first mark. It then checks
 * what tapping a row does: row 0 opens a dialog listing component marks, and row 3 shows a toast
 * saying there are none.
 */
package vn.evrero.uismobie;

import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Screens;
import support.Wait;
import vn.evrero.uismobie.fragment.FragmentScore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Job 14: scores by term, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    /**
     * Colour a failing mark must be drawn in; a passing mark must not use it.
     */
    private static final int RED = Color.parseColor("#EA4335");

    @Test
    public void scoresByTermFailedInRedDetailDialogOrToast() {
        ActivityMain main = Screens.main();
        FragmentScore fragment = Screens.open(main, 6, FragmentScore.class);
        RecyclerView list = Screens.rows(fragment.getView(), 4);
        assertEquals("Học kỳ 1 (2023 - 2024)", Screens.header(list, 0));
        assertEquals("Học kỳ 2 (2023 - 2024)", Screens.header(list, 2));

        // Toán rời rạc passed at the second attempt; Cấu trúc dữ liệu failed.
        assertEquals("6.0 (Lần 2)", Screens.text(list, 1, R.id.secondMark).getText().toString());
        // The course passed at the second attempt must not show its first mark in red.
        assertNotEquals(RED, Screens.text(list, 1, R.id.firstMark).getCurrentTextColor());
        TextView failed = Screens.text(list, 2, R.id.firstMark);
        assertEquals("4.0", failed.getText().toString());
        assertEquals(RED, failed.getCurrentTextColor());

        // Row 0 has component marks, so a dialog opens; its detail text puts each component on its
        // own line.
        Screens.row(list, 0).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("GK (Giữa kỳ): 8\nCK (Cuối kỳ): 9",
                ((TextView) dialog.findViewById(R.id.detail)).getText().toString());
        dialog.findViewById(R.id.close).performClick();

        // Row 3 has no component marks, so a toast appears instead of a dialog.
        Screens.row(list, 3).performClick();
        assertEquals("Không có điểm thành phần!", ShadowToast.getTextOfLatestToast());
    }
}
