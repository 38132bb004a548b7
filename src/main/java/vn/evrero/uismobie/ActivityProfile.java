/*
 * Shows the signed-in user's profile as one HTML-formatted text block in three sections: basic
 * information, contact person and professor. onCreate sets up the toolbar and then builds the text
 * from UserManager's current user.
 */
package vn.evrero.uismobie;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.User;

public class ActivityProfile extends AppCompatActivity {
    private Toolbar mToolbar;
    private TextView mDetailView;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDetailView = (TextView) findViewById(R.id.detail);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadDetailView();
    }

    /**
     * Builds one line: a blue bullet label, the value (empty when null) and a line break. For
     * example, a null class name gives the label with nothing after it. Values are inserted
     * without escaping, so markup in them is read by Html.fromHtml.
     */
    private String getLine(String label, String text) {
        return "<font color=\"#2E7AC8\">● " + label + ":</font> " + (text == null ? "" : text) + "<br/>";
    }

    private void loadDetailView() {
        // Requires a signed-in user, because the fields below are read without a null check.
        mUser = UserManager.getUser();
        // The trailing empty string only closes the concatenation.
        mDetailView.setText(Html.fromHtml(
                "<u><b><font color=\"#2E7AC8\">THÔNG TIN CƠ BẢN</font></b></u><br/>" +
                        getLine("Mã sinh viên", mUser.studentId) +
                        getLine("Tên sinh viên", mUser.studentName) +
                        getLine("Ngày sinh", mUser.birthDay) +
                        getLine("Nơi sinh", mUser.birthPlace) +
                        getLine("Lớp", mUser.className) +
                        getLine("Khóa", mUser.course) +
                        getLine("Chuyên ngành", mUser.specialized) +
                        getLine("Hệ", mUser.level) +
                        getLine("Số di động", mUser.mobilePhone) +
                        getLine("Điện thoại bàn", mUser.homePhone) +
                        getLine("Địa chỉ", mUser.address) +
                        getLine("Email", mUser.email) +
                        "<br/>" +
                        "<u><b><font color=\"#2E7AC8\">NGƯỜI LIÊN LẠC</font></b></u><br/>" +
                        getLine("Họ tên", mUser.contactPersonName) +
                        getLine("Điện thoại", mUser.contactPersonPhone) +
                        getLine("Địa chỉ", mUser.contactPersonAddress) +
                        "<br/>" +
                        "<u><b><font color=\"#2E7AC8\">GIẢNG VIÊN</font></b></u><br/>" +
                        getLine("Họ tên", mUser.professorName) +
                        getLine("Điện thoại", mUser.professorPhone) +
                        ""
        ));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button acts as back; any other item goes to the superclass.
        boolean val = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }
}
