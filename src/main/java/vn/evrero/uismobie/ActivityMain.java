/*
 * Runs the main screen: a navigation drawer whose list chooses one of the fragments shown in the
 * R.id.fragment container. A header row in the drawer opens ActivityBrowser, and the profile view
 * opens ActivityProfile. onCreate wires the views, the drawer toggle and MenuAdapter, then checks
 * and loads the first option. MenuAdapter and loadPage both read the static OPTIONS list, and
 * loadPage subtracts one from the list position because the header row sits at position 0. Logout
 * clears the user and reminder state, then finishes with RESULT_OK so ActivityStart runs its user
 * check again.
 */
package vn.evrero.uismobie;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import dn.library.utility.view.ProgressView;

import java.util.ArrayList;

import vn.evrero.uismobie.common.AppManager;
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
import vn.evrero.uismobie.model.IActivityTask;
import vn.evrero.uismobie.model.MenuOption;
import vn.evrero.uismobie.view.ProfileView;

public class ActivityMain extends AppCompatActivity implements AdapterView.OnItemClickListener, IActivityTask {
    /**
     * Built once per class load and shared by MenuAdapter and loadPage; entry i appears at list
     * position i + 1 because the header row comes first.
     */
    private static final ArrayList<MenuOption> OPTIONS = MenuOption.getMainOptions();

    private Toolbar mToolbar;
    private TextView mTitleView;
    private DrawerLayout mDrawerLayout;
    private ListView mListView;
    private LayoutInflater mInflater;
    private ActionBarDrawerToggle mDrawerToggle;
    private ProfileView mProfileView;
    private ProgressView mProgressView;

    /**
     * Returns the single ProgressView created in onCreate; it is null until onCreate has run.
     */
    @Override
    public ProgressView getProgressView() {
        return mProgressView;
    }

    @Override
    public LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppManager is initialized before the layout is set and before any manager or view below
        // is used.
        AppManager.initialize(this);
        setContentView(R.layout.activity_main);

        mInflater = LayoutInflater.from(this);
        mProgressView = new ProgressView(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitleView = (TextView) findViewById(R.id.title);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mListView = (ListView) findViewById(R.id.listView);
        mProfileView = (ProfileView) findViewById(R.id.profileView);

        // The header reuses the menu cell layout with a fixed label and icon, and has its own
        // click listener instead of going through loadPage.
        View header = mInflater.inflate(R.layout.cell_menu, null);
        ((TextView) header.findViewById(R.id.title)).setText("Xem tin");
        ((ImageView) header.findViewById(R.id.thumbnail)).setImageResource(R.drawable.feed);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMain.this, ActivityBrowser.class));
                mDrawerLayout.closeDrawers();
            }
        });
        mListView.addHeaderView(header);

        mProfileView.setClickViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMain.this, ActivityProfile.class));
                mDrawerLayout.closeDrawers();
            }
        });

        setSupportActionBar(mToolbar);
        // Ties the toolbar's navigation button to the drawer; the overridden callbacks only call
        // through to the superclass.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Sets the toggle icon to match the drawer's state at creation.
        mDrawerToggle.syncState();

        mListView.setOnItemClickListener(this);
        mListView.setAdapter(new MenuAdapter());

        mProfileView.loadInfo();
        // Position 1 is the first option, just below the header, so the schedule fragment is both
        // checked and shown at start.
        mListView.setItemChecked(1, true);
        loadPage(1);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open left drawer first and only leaves the activity when the drawer is
        // already closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else
            super.onBackPressed();
    }

    /**
     * Takes a ListView position that counts the header as 0. For example, position 3 reads
     * OPTIONS.get(2) for the title and shows FragmentStudyProgram. Each case replaces whatever
     * fragment is in the container. A position above 7 sets the title but keeps the current
     * fragment.
     */
    private void loadPage(int position) {
        MenuOption option = OPTIONS.get(position - 1);
        mTitleView.setText(option.title);

        switch (position) {
            case 1:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, FragmentSchedule.newInstance()).commit();
                break;
            case 2:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, FragmentMessage.newInstance()).commit();
                break;
            case 3:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, FragmentStudyProgram.newInstance()).commit();
                break;
            case 4:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, FragmentStudyUnit.newInstance()).commit();
                break;
            case 5:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, FragmentExamSchedule.newInstance()).commit();
                break;
            case 6:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, FragmentScore.newInstance()).commit();
                break;
            case 7:
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, FragmentTuition.newInstance()).commit();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the logout item opens the confirmation dialog; every item, logout included, still
        // reaches the superclass handler, whose result is returned.
        if (item.getItemId() == R.id.action_logout) {
            new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .title("Đăng xuất")
                    .content("Bạn chắc rằng mình muốn đăng xuất?")
                    .positiveText("Có")
                    .negativeText("Không")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Clears the signed-in user first, then the reminder and cached study
                            // state, and ends with RESULT_OK. ActivityStart answers RESULT_OK from
                            // this screen by checking the user again, and with no user it opens
                            // login.
                            UserManager.reset();
                            // Both managers are disabled before they are re-initialized. Keep this
                            // order for each of them.
                            // After a fresh start the class and exam reminders exist only in
                            // the cached replies, so they are rebuilt from them before they are
                            // cancelled.
                            ScheduleManager.validate();
                            ScheduleManager.disable(ActivityMain.this);
                            ExamScheduleManager.validate();
                            ExamScheduleManager.disable(ActivityMain.this);
                            ScheduleManager.initialize();
                            ExamScheduleManager.initialize();
                            FragmentStudyProgram.reset();
                            FragmentStudyUnit.reset();
                            // Any other result, such as the cancel result from pressing back,
                            // makes ActivityStart finish instead of starting over.
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the logout action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        loadPage(position);
        mDrawerLayout.closeDrawers();
    }

    /**
     * Adapts OPTIONS to the drawer list, one row per option, with each row's id equal to its
     * position.
     */
    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return OPTIONS.size();
        }

        @Override
        public Object getItem(int position) {
            return OPTIONS.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MenuOption option = OPTIONS.get(position);
            // Inflates a new row on every call and ignores the recycled view passed in.
            View itemView = mInflater.inflate(R.layout.cell_menu, null);
            ((TextView) itemView.findViewById(R.id.title)).setText(option.title);
            ((ImageView) itemView.findViewById(R.id.thumbnail)).setImageResource(option.icon);
            return itemView;
        }
    }
}
