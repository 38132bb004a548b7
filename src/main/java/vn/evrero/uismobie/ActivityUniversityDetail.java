/*
 * Shows the current university's name in upper case as blue HTML text, and the toolbar's up button
 * acts as back. Errors while reading the university, such as a null name, are caught and printed,
 * which leaves the text empty.
 */
package vn.evrero.uismobie;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import evrero.uis.core.manager.UniversityManager;
import evrero.uis.core.model.University;

public class ActivityUniversityDetail extends AppCompatActivity {
    private Toolbar mToolbar;
    private TextView mDetailView;

    /**
     * Builds one blue-labelled HTML line and shows a null value as empty.
     */
    private String getLine(String label, String text) {
        return "<font color=\"#2E7AC8\">● " + label + ":</font> " + (text == null ? "" : text) + "<br/>";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_detail);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDetailView = (TextView) findViewById(R.id.detail);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            University university = UniversityManager.getUniversity();
            mDetailView.setText(Html.fromHtml(
                            "<font color=\"#2E7AC8\">" + university.name.toUpperCase() + "</font>"
                            + "<br/><br/>"
            )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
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
