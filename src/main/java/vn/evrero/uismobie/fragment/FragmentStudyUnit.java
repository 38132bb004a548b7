/*
 * Lists the planned study units of a chosen study programme under one header named after that
 * programme. update() fetches the programme list once into the class-wide STUDY_PROGRAMS cache,
 * and loadAdapter() fills the spinner and selects the first programme. Both the spinner selection
 * and pull-to-refresh then call loadStudyUnits(), which copies the reply's units into mDataRow and
 * installs a new header adapter over them.
 */
package vn.evrero.uismobie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import dn.library.utility.task.CallBack;
import dn.library.utility.view.ProgressView;
import dn.library.utility.view.RefreshRecyclerView;
import dn.library.utility.view.model.IGroupItem;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.RecyclerAdapter;
import dn.library.utility.view.model.RecyclerType;

import java.util.ArrayList;
import java.util.Arrays;

import vn.evrero.uismobie.R;
import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.IActivityTask;
import vn.evrero.uismobie.model.StudyProgram;
import vn.evrero.uismobie.model.StudyUnit;
import vn.evrero.uismobie.model.User;

/**
 * Must be hosted by an activity that implements IActivityTask; onCreateView and update() cast
 * getActivity() to it without a check.
 */
public class FragmentStudyUnit extends Fragment {
    /**
     * Static and shared by every instance of this class, separate from FragmentStudyProgram's
     * cache of the same name; only reset() or a new fetch replaces it.
     */
    private static StudyProgram[] STUDY_PROGRAMS;
    private Spinner mSpinner;
    private RefreshRecyclerView mRecyclerView;
    private ProgressView mProgressView;
    /**
     * Null when the last reply had no units; getItemCount treats that as zero rows.
     */
    private ArrayList<StudyUnit> mDataRow;

    public static FragmentStudyUnit newInstance() {
        FragmentStudyUnit fragment = new FragmentStudyUnit();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empties the programme cache at logout, so the next student's programmes are fetched.
     */
    public static void reset() {
        STUDY_PROGRAMS = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_study_unit, container, false);

        mSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        mRecyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.recyclerView);
        mProgressView = ((IActivityTask) getActivity()).getProgressView();

        // A refresh reloads units for the selected programme only; the programme list stays
        // cached.
        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStudyUnits();
            }
        });
        mRecyclerView.setProgressListener(new IProgressListener() {
            @Override
            public void show() {
                mProgressView.show();
            }

            @Override
            public void hide() {
                mProgressView.hide();
            }
        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadStudyUnits();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        update();
        return rootView;
    }

    /**
     * With programmes, this shows the spinner and selects the first one, which leads to
     * loadStudyUnits(). Only that branch hides the progress view; with none, the spinner is hidden
     * and no units are requested.
     */
    private void loadAdapter() {
        if (STUDY_PROGRAMS != null && STUDY_PROGRAMS.length > 0) {
            mSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<StudyProgram> programAdapter = new ArrayAdapter<>(getActivity(), R.layout.cell_spinner_dp, STUDY_PROGRAMS);
            programAdapter.setDropDownViewResource(R.layout.cell_spinner);

            mSpinner.setAdapter(programAdapter);

            mSpinner.setSelection(0);
            mProgressView.hide();
        } else {
            mSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Dereferences UserManager.getUser() without a check, so a user must be logged in. "x" is sent
     * as the programme id when nothing is selected.
     */
    private void loadStudyUnits() {
        mRecyclerView.prepare();
        User user = UserManager.getUser();
        String studyProgramId = (mSpinner.getSelectedItem() == null) ? "x" : ((StudyProgram) mSpinner.getSelectedItem()).id;
        ApiHelper.getPlanedStudyUnits(getActivity(), user.studentId, user.token, studyProgramId, new CallBack<DataHolder>() {
            @Override
            public void onResponse(DataHolder data) throws Exception {
                // The reply's units replace the previous rows. A reply without units gives none.
                mDataRow = (data == null || data.studyUnits == null) ? null : new ArrayList<>(Arrays.asList(data.studyUnits));
                // Rows are not flagged as a group's last, so every unit keeps the layout's divider
                // and padding.
                mRecyclerView.setAdapter(new RecyclerAdapter(getActivity(), RecyclerType.VERTICAL_HEADER) {
                    @Override
                    public IGroupItem getItemAt(int position) {
                        return mDataRow.get(position);
                    }

                    @Override
                    public int getHeaderViewLayout() {
                        return R.layout.cell_semester;
                    }

                    @Override
                    public int getItemViewLayout(int position) {
                        return R.layout.cell_curriculum;
                    }

                    @Override
                    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                        super.onBindHeaderViewHolder(holder, position);
                        // Every unit shares one header, which names the programme chosen in the spinner.
                        TextView title = (TextView) holder.itemView.findViewById(R.id.dn_container);
                        title.setText(((StudyProgram) mSpinner.getSelectedItem()).name);
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        // Only id, credits and name are bound, and the base binding runs after
                        // them.
                        StudyUnit unit = mDataRow.get(position);
                        ((TextView) holder.itemView.findViewById(R.id.id)).setText(Html.fromHtml("- Mã môn: <b>" + unit.id + "</b>"));
                        ((TextView) holder.itemView.findViewById(R.id.credit)).setText(Html.fromHtml("- Số học phần: <b>" + unit.credits + "</b>"));
                        ((TextView) holder.itemView.findViewById(R.id.name)).setText(unit.name);
                        super.onBindViewHolder(holder, position);
                    }

                    @Override
                    public int getItemCount() {
                        // Guards the null mDataRow left by a reply without units.
                        return (mDataRow == null) ? 0 : mDataRow.size();
                    }
                });
                mRecyclerView.hideRefresh();
            }
        });
    }

    /**
     * Shows the activity's progress view; on a cache hit the spinner is refilled straight from
     * STUDY_PROGRAMS without a request.
     */
    private void update() {
        IActivityTask activityTask = (IActivityTask) getActivity();
        activityTask.getProgressView().show();
        User user = UserManager.getUser();
        if (STUDY_PROGRAMS == null) {
            mProgressView.show();
            ApiHelper.getStudyPrograms(getActivity(), user.studentId, user.token, new CallBack<DataHolder>() {
                @Override
                public void onResponse(DataHolder data) throws Exception {
                    mProgressView.hide();
                    // A null reply leaves the cache null, so the next update() fetches again.
                    if (data != null) {
                        STUDY_PROGRAMS = data.studyPrograms;
                    }
                    loadAdapter();
                }
            });
        } else {
            loadAdapter();
        }
    }
}
