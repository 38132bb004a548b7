/*
 * Shows the curricula of a student's study programme, grouped by semester, with a spinner to pick
 * the programme. onCreateView calls update(), which fetches the programme list once into the
 * class-wide STUDY_PROGRAMS cache. loadAdapter() then fills the spinner and selects the first
 * entry, and both the spinner's selection callback and pull-to-refresh run loadCurricula(). That
 * method flattens each semester's curricula into mDataRow, links every curriculum back to its
 * semester for header titles, and installs a new header adapter over those rows.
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

import dn.library.utility.DNUtility;
import dn.library.utility.task.CallBack;
import dn.library.utility.view.ProgressView;
import dn.library.utility.view.RefreshRecyclerView;
import dn.library.utility.view.model.IGroupItem;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.RecyclerAdapter;
import dn.library.utility.view.model.RecyclerType;

import java.util.ArrayList;

import vn.evrero.uismobie.R;
import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.Curriculum;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.IActivityTask;
import vn.evrero.uismobie.model.Semester;
import vn.evrero.uismobie.model.StudyProgram;
import vn.evrero.uismobie.model.User;

/**
 * Must be hosted by an activity that implements IActivityTask; onCreateView and update() both cast
 * getActivity() to it.
 */
public class FragmentStudyProgram extends Fragment {

    /**
     * Static, so it outlives any one fragment and is shared by every instance of this class until
     * reset() or a new fetch replaces it. FragmentStudyUnit keeps its own separate cache.
     */
    private static StudyProgram[] STUDY_PROGRAMS;
    private Spinner mSpinner;
    private RefreshRecyclerView mRecyclerView;
    private ProgressView mProgressView;
    /**
     * Null when the last reply had no semesters; getItemCount treats that as zero rows.
     */
    private ArrayList<Curriculum> mDataRow;

    public static FragmentStudyProgram newInstance() {
        FragmentStudyProgram fragment = new FragmentStudyProgram();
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
        View rootView = inflater.inflate(R.layout.fragment_study_program, container, false);

        mSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        mRecyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.recyclerView);
        // The activity's progress view is kept here for the recycler's listener, update() and
        // loadAdapter().
        mProgressView = ((IActivityTask) getActivity()).getProgressView();

        // A refresh reloads curricula for the current selection only; the cached programme list is
        // not fetched again.
        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCurricula();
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
                loadCurricula();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        update();
        return rootView;
    }

    /**
     * Shows the spinner only when at least one programme exists, and selects the first one. With
     * none, the spinner is hidden and no selection event follows. Both paths hide the progress view.
     */
    private void loadAdapter() {
        if (STUDY_PROGRAMS != null && STUDY_PROGRAMS.length > 0) {
            mSpinner.setVisibility(View.VISIBLE);
            // ArrayAdapter labels each entry with StudyProgram.toString(); cell_spinner_dp is the
            // closed view and cell_spinner the drop-down row.
            ArrayAdapter<StudyProgram> programAdapter = new ArrayAdapter<>(getActivity(), R.layout.cell_spinner_dp, STUDY_PROGRAMS);
            programAdapter.setDropDownViewResource(R.layout.cell_spinner);

            mSpinner.setAdapter(programAdapter);

            mSpinner.setSelection(0);

            mProgressView.hide();
        } else {
            mSpinner.setVisibility(View.GONE);
            mProgressView.hide();
        }
    }

    /**
     * Dereferences UserManager.getUser() without a check, so a user must be logged in before a
     * selection or a refresh reaches this.
     */
    private void loadCurricula() {
        mRecyclerView.prepare();
        User user = UserManager.getUser();
        // Sends "x" as the programme id when the spinner has no selection.
        String studyProgramId = (mSpinner.getSelectedItem() == null) ? "x" : ((StudyProgram)mSpinner.getSelectedItem()).id;
        ApiHelper.getCurricula(getActivity(), user.studentId, user.token, studyProgramId, new CallBack<DataHolder>() {
            @Override
            public void onResponse(DataHolder data) throws Exception {
                // Cleared first, so a reply without semesters leaves no rows rather than the
                // previous list.
                mDataRow = null;
                if(data!=null && data.semesters!=null) {
                    mDataRow = new ArrayList<>();
                    for (int i = 0; i < data.semesters.length; i++) {
                        Semester semester = data.semesters[i];
                        // Numbers semesters from 1 in reply order, so the third semester gets code
                        // 3.
                        semester.code = i+1;
                        Curriculum[] curricula = semester.curricula;
                        // The array moves out of the semester into flat rows, and the semester is
                        // kept only as each curriculum's group.
                        semester.curricula = null;
                        if(curricula!=null) {
                            for (Curriculum curriculum : curricula) {
                                curriculum.group = semester;
                                // The curriculum equal to the semester's last one is flagged,
                                // which removes its divider and changes its padding when bound.
                                curriculum.endList = curriculum.equals(curricula[curricula.length - 1]);
                                mDataRow.add(curriculum);
                            }
                        }
                    }
                }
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
                        TextView title = (TextView) holder.itemView.findViewById(R.id.dn_container);
                        // The header text is the name of the semester that the row at position
                        // belongs to.
                        title.setText(mDataRow.get(position).group.name);
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        Curriculum curriculum = mDataRow.get(position);
                        TextView idView = (TextView) holder.itemView.findViewById(R.id.id);
                        TextView creditView = (TextView) holder.itemView.findViewById(R.id.credit);
                        TextView nameView = (TextView) holder.itemView.findViewById(R.id.name);

                        idView.setText(Html.fromHtml("- Mã môn: <b>" + curriculum.id + "</b>"));
                        creditView.setText(Html.fromHtml("- Số học phần: <b>" + curriculum.credits + "</b>"));
                        nameView.setText(curriculum.name);

                        if (curriculum.endList) {
                            holder.itemView.findViewById(R.id.line).setVisibility(View.GONE);
                            // Applies dpToPixel(10) on all four sides of the last row of a
                            // semester.
                            holder.itemView.findViewById(R.id.dn_container).setPadding(DNUtility.dpToPixel(10), DNUtility.dpToPixel(10), DNUtility.dpToPixel(10), DNUtility.dpToPixel(10));
                        } else {
                            // Any other row keeps its divider and the layout's padding.
                            holder.itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                            // Sets 16dp left and right, 8dp top and no bottom padding, so a
                            // recycled view that last held a semester's last row loses its 10dp
                            // padding.
                            holder.itemView.findViewById(R.id.dn_container).setPadding(DNUtility.dpToPixel(16), DNUtility.dpToPixel(8), DNUtility.dpToPixel(16), 0);
                        }
                        // The base binding runs after this row's own fields are set.
                        super.onBindViewHolder(holder, position);
                    }

                    @Override
                    public int getItemCount() {
                        // Guards the null mDataRow left by a reply without semesters.
                        return (mDataRow == null)? 0 : mDataRow.size();
                    }
                });
                mRecyclerView.hideRefresh();
            }
        });
    }

    /**
     * Shows the activity's progress view, which loadAdapter() hides. On a cache hit no request is
     * made and the spinner is refilled straight from STUDY_PROGRAMS.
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
                    // A null reply leaves the cache null, so the next update() fetches again; a
                    // reply whose studyPrograms is null has the same effect.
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
