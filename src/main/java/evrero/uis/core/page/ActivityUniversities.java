/*
 * Lets the user pick a university from a list fetched through CoreApiHelper. onCreate wires the
 * list's progress, pull-to-refresh and click handlers, then calls update. update fetches the list,
 * stores it in mDataRow and sets a new adapter that reads that field. A click saves the chosen
 * University through UniversityManager, sets RESULT_OK and closes the screen, so a caller that
 * started it with RESPONSE_UNIVERSITY_CODE can read the saved choice back.
 */
package evrero.uis.core.page;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dn.library.utility.task.CallBack;
import dn.library.utility.view.ProgressView;
import dn.library.utility.view.RefreshListView;
import dn.library.utility.view.model.IProgressListener;

import evrero.uis.core.R;
import evrero.uis.core.api.CoreApiHelper;
import evrero.uis.core.manager.UniversityManager;
import evrero.uis.core.model.University;
import evrero.uis.core.model.UniversityHolder;

public class ActivityUniversities extends AppCompatActivity {
    /**
     * Request code that callers pass to startActivityForResult; ActivityLogin checks for it in
     * onActivityResult.
     */
    public static final int RESPONSE_UNIVERSITY_CODE = 75;

    private RefreshListView mListView;
    private LayoutInflater mInflater;
    private Toolbar mToolbar;
    private ProgressView mProgressView;
    /**
     * The last fetched list, read by both the click handler and the adapter. It keeps the previous
     * fetch when a reply carries null.
     */
    private University[] mDataRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universities);

        mInflater = LayoutInflater.from(this);
        mProgressView = new ProgressView(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mListView = (RefreshListView) findViewById(R.id.listView);
        // Forwards the list's progress callbacks to mProgressView.
        mListView.setProgressListener(new IProgressListener() {
            @Override
            public void show() {
                mProgressView.show();
            }

            @Override
            public void hide() {
                mProgressView.hide();
            }
        });
        mListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes mDataRow directly, which works because the adapter
                // shows rows in the same order as the array.
                University university = mDataRow[position];

                UniversityManager.saveUniversity(university);

                // RESULT_OK tells the caller that a university was saved and can be read from
                // UniversityManager.
                setResult(RESULT_OK);
                onBackPressed();
            }
        });

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        update();
    }

    private void update() {
        // Readies the list before each request. Both the first load from onCreate and every
        // pull-to-refresh pass through here.
        mListView.prepare();

        CoreApiHelper.getUniversities(ActivityUniversities.this, new CallBack<UniversityHolder>() {
            @Override
            public void onResponse(UniversityHolder data) throws Exception {
                // A null reply leaves mDataRow as it was, so a failed refresh still shows the
                // previous list.
                if (data != null)
                    mDataRow = data.data;

                // A new adapter is set on every reply. It reads mDataRow each time it is called,
                // so its count and rows follow whatever the field holds.
                mListView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        // A null array gives an empty list, so the screen shows nothing instead of
                        // failing when the first fetch returns nothing.
                        return mDataRow == null ? 0 : mDataRow.length;
                    }

                    @Override
                    public Object getItem(int position) {
                        return mDataRow == null ? null : mDataRow[position];
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Inflates a new row on every call and ignores convertView, so each
                        // visible row is built from scratch.
                        View view = mInflater.inflate(R.layout.cell_university, null);
                        University university = mDataRow[position];

                         ((TextView) view.findViewById(R.id.content)).setText(university.name);
                        return view;
                    }
                });

                // The refresh indicator is hidden only after the new adapter is in place.
                mListView.hideRefresh();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
