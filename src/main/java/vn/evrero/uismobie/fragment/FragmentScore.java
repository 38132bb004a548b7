/*
 * Lists the logged-in student's course marks grouped by term and opens a breakdown of one course's
 * component marks on tap. update() fetches the scores through ApiHelper and flattens each term's
 * scores into mDataRow. Each Score is tagged with a term title, the term's index as headerId and
 * an end-of-term flag, and a fresh header adapter then reads mDataRow by position. Tapping a
 * course that has assignments fetches its component marks, colours each one through getColor and
 * shows them as HTML in a dialog. The RefreshRecyclerView's prepare() and hideRefresh() bracket
 * each request, and its progress listener forwards to the hosting activity's progress view.
 */
package vn.evrero.uismobie.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import dn.library.utility.DNUtility;
import dn.library.utility.task.CallBack;
import dn.library.utility.view.RefreshRecyclerView;
import dn.library.utility.view.model.IGroupItem;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.RecyclerAdapter;
import dn.library.utility.view.model.RecyclerType;

import java.util.ArrayList;

import vn.evrero.uismobie.R;
import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.IActivityTask;
import vn.evrero.uismobie.model.Score;
import vn.evrero.uismobie.model.ScoreDetail;
import vn.evrero.uismobie.model.ScoreTerm;
import vn.evrero.uismobie.model.User;

/**
 * Must be hosted by an activity that implements IActivityTask, because onCreateView casts
 * getActivity() to it without a check.
 */
public class FragmentScore extends Fragment {
    /**
     * Set in onCreateView and read only by the progress listener, to reach the activity's progress
     * view.
     */
    private IActivityTask mActivityTask;
    /**
     * Rows of the list on screen, replaced as a whole on each scores reply; the adapter and the
     * click handlers look rows up in it by position.
     */
    private ArrayList<Score> mDataRow;
    private RefreshRecyclerView mRecyclerView;

    /**
     * Attaches an empty argument Bundle; nothing in this class reads arguments back.
     */
    public static FragmentScore newInstance() {
        FragmentScore fragment = new FragmentScore();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing, not even show progress, when no user is logged in. Otherwise each call sends a
     * new request, and its reply replaces both mDataRow and the adapter, so a swipe refresh
     * redraws the whole list.
     */
    private void update() {
        User user = UserManager.getUser();

        if (user != null) {
            mRecyclerView.prepare();
            ApiHelper.getScores(getActivity(), user.studentId, user.token,
                    new CallBack<DataHolder>() {
                        @Override
                        public void onResponse(DataHolder data) throws Exception {
                            // A new list is built for every reply, so a reply without data or
                            // terms leaves an empty list rather than the previous rows.
                            mDataRow = new ArrayList<>();

                            if (data != null && data.scoreTerms != null) {
                                for (int i = 0; i < data.scoreTerms.length; i++) {
                                    ScoreTerm st = data.scoreTerms[i];

                                    // st.scores must be non-null here; a term with an empty array
                                    // simply adds no rows.
                                    for (Score s : st.scores) {
                                        // The replaces apply to the bracketed part only, in order:
                                        // termId "HK02" with yearStudy "X-Y" gives "HK02 (X-Y)",
                                        // then "2 (X-Y)", then "2 (X - Y)", shown as "Học kỳ 2 (X
                                        // - Y)". Removing "HK0" before "HK" is why "HK02" yields
                                        // "2" rather than "02", while "HK10" still yields "10".
                                        s.title = "Học kỳ " + (st.termId + " (" + st.yearStudy + ")")
                                                .replace("HK0", "")
                                                .replace("HK", "")
                                                .replace("-", " - ");
                                        // All rows of one term share headerId i, the term's index
                                        // in the reply.
                                        s.headerId = i;
                                        // Flags the row that equals the term's last score; any
                                        // earlier score that equals it is flagged too. The binder
                                        // hides the divider under flagged rows.
                                        s.endList = s.equals(st.scores[st.scores.length - 1]);
                                        mDataRow.add(s);
                                    }
                                }
                            }

                            // VERTICAL_HEADER adapter: every row uses cell_score, and header views
                            // use cell_semester with the row's term title.
                            mRecyclerView.setAdapter(new RecyclerAdapter(getActivity(), RecyclerType.VERTICAL_HEADER) {
                                @Override
                                public IGroupItem getItemAt(int position) {
                                    return mDataRow.get(position);
                                }

                                @Override
                                public int getItemCount() {
                                    return mDataRow.size();
                                }

                                @Override
                                public int getHeaderViewLayout() {
                                    return R.layout.cell_semester;
                                }

                                @Override
                                public int getItemViewLayout(int position) {
                                    return R.layout.cell_score;
                                }

                                @Override
                                public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
                                    super.onBindHeaderViewHolder(holder, position);
                                    TextView title = (TextView) holder.itemView.findViewById(R.id.dn_container);
                                    title.setText(mDataRow.get(position).title);
                                }

                                @Override
                                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                                    super.onBindViewHolder(holder, position);
                                    final Score s = mDataRow.get(position);

                                    TextView id = (TextView) holder.itemView.findViewById(R.id.id);
                                    TextView credit = (TextView) holder.itemView.findViewById(R.id.credit);
                                    TextView name = (TextView) holder.itemView.findViewById(R.id.name);
                                    TextView firstMarkView = (TextView) holder.itemView.findViewById(R.id.firstMark);
                                    TextView secondMarkView = (TextView) holder.itemView.findViewById(R.id.secondMark);

                                    // Values go into the HTML string unescaped, and only the value
                                    // part is bolded.
                                    id.setText(Html.fromHtml("- Mã môn học: <b>" + s.curriculumId + "</b>"));
                                    credit.setText(Html.fromHtml("- Số tín chỉ: <b>" + s.credits + "</b>"));
                                    name.setText(s.curriculumName);
                                    // firstMark and secondMark must be non-null. An empty mark
                                    // leaves the recycled view's old text in place, but the
                                    // visibility step below hides that view anyway.
                                    if (s.firstMark.length() > 0) firstMarkView.setText(s.firstMark);
                                    if (s.secondMark.length() > 0) secondMarkView.setText(s.secondMark + " (Lần 2)");
                                    // Both mark views turn red when the course is not passed,
                                    // including any second-attempt mark, and keep the layout's
                                    // text colour otherwise.
                                    if (!s.isPassed()) {
                                        firstMarkView.setTextColor(Color.parseColor("#EA4335"));
                                        secondMarkView.setTextColor(Color.parseColor("#EA4335"));
                                    } else {
                                        // Resetting to app_text matters because row views are
                                        // recycled; a view last bound to a failed course would
                                        // otherwise stay red.
                                        firstMarkView.setTextColor(getResources().getColor(R.color.app_text));
                                        secondMarkView.setTextColor(getResources().getColor(R.color.app_text));
                                    }
                                    // With neither mark, a course with assignments gets black text
                                    // on firstMarkView, yet the visibility lines below still hide
                                    // that view because its mark is empty.
                                    if (s.firstMark.length() == 0 && s.secondMark.length() == 0) {
                                        secondMarkView.setVisibility(View.GONE);
                                        if (s.isHaveAssignment()) {
                                            firstMarkView.setTextColor(Color.BLACK);
                                        } else {
                                            firstMarkView.setVisibility(View.GONE);
                                        }
                                    }
                                    // An empty mark always hides its own view and a mark shows
                                    // it, whatever the earlier branches set.
                                    secondMarkView.setVisibility(s.secondMark.length() == 0 ? View.GONE : View.VISIBLE);
                                    firstMarkView.setVisibility(s.firstMark.length() == 0 ? View.GONE : View.VISIBLE);
                                    // The else branch restores the divider, since a recycled view
                                    // may come from a term's last row where it was hidden.
                                    if (s.endList) {
                                        holder.itemView.findViewById(R.id.line).setVisibility(View.GONE);
                                    } else {
                                        holder.itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                                    }

                                    // The listener captures this row's Score, so a click always
                                    // acts on the course that was bound, even after the list is
                                    // rebuilt.
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Only courses with assignments trigger a request; any
                                            // other course only shows a toast.
                                            if (s.isHaveAssignment()) {
                                                User user = UserManager.getUser();

                                                // Without a logged-in user the click does nothing
                                                // and no progress is shown.
                                                if (user != null) {
                                                    // prepare() starts the progress indicator; the reply
                                                    // ends it with hideRefresh() whether or not details
                                                    // arrived.
                                                    mRecyclerView.prepare();
                                                    ApiHelper.getScoreDetail(getActivity(), user.studentId, user.token, s.curriculumId,
                                                            new CallBack<DataHolder>() {
                                                                @Override
                                                                public void onResponse(DataHolder data) throws Exception {
                                                                    if (data != null && data.scoreDetails != null) {
                                                                        // Inflated without a parent because it becomes the
                                                                        // dialog's custom view.
                                                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_score_detail, null);
                                                                        TextView textView = (TextView) view.findViewById(R.id.detail);

                                                                        String detail = "";
                                                                        // Each entry is "abbreviation (unit type): " plus
                                                                        // the marks. For example, mark "7" and mark2 "4"
                                                                        // give "A (T):  <b><font color=…>7</font></b>,
                                                                        // <b><font color=…>4</font></b> (Lần 2)". An empty
                                                                        // mark adds nothing, and "<br/>" goes only between
                                                                        // entries.
                                                                        for (int i = 0; i < data.scoreDetails.length; i++) {
                                                                            ScoreDetail sd = data.scoreDetails[i];
                                                                            detail += (i == 0 ? "" : "<br/>") + sd.abbreviation + " (" + sd.studyUnitTypeName + "): "
                                                                                    + (sd.mark.length() > 0 ? " <b><font color=\"" + getColor(sd.mark) + "\">" + sd.mark + "</font></b>" : "")
                                                                                    + (sd.mark2.length() > 0 ? ", <b><font color=\"" + getColor(sd.mark2) + "\">" + sd.mark2 + "</font></b> (Lần 2)" : "");
                                                                        }
                                                                        // Drops a trailing "<br/>", whose length is the 5
                                                                        // characters cut here.
                                                                        if (detail.endsWith("<br/>"))
                                                                            detail = detail.substring(0, detail.length() - 5);
                                                                        textView.setText(Html.fromHtml(detail));
                                                                        // Built rather than shown at once, so the close
                                                                        // button's listener can reference the dialog before
                                                                        // it appears.
                                                                        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                                                                .theme(Theme.LIGHT)
                                                                                .customView(view, false)
                                                                                .build();
                                                                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                                        dialog.show();
                                                                    } else {
                                                                        // Shown when the reply carries no detail array at
                                                                        // all; an empty array still opens an empty dialog.
                                                                        DNUtility.showToast(getActivity(), "Lỗi không thể xem điểm thành phần!");
                                                                    }
                                                                    mRecyclerView.hideRefresh();
                                                                }
                                                            });

                                                }
                                            } else
                                                DNUtility.showToast(getActivity(), "Không có điểm thành phần!");
                                        }
                                    });
                                }
                            });
                            // Ends the progress started by prepare() in update(), once the new
                            // adapter is installed.
                            mRecyclerView.hideRefresh();
                        }
                    }
            );
        }
    }

    /**
     * Returns "#333333" for a null, empty or non-numeric mark, because the parse exception is
     * swallowed. Otherwise it splits at 5: "5" gets #34A853, "4.5" gets #EA4335, the same colour
     * the row uses for failed courses.
     */
    private String getColor(String mark) {
        String color = "#333333";
        if (mark != null && mark.length() != 0) {
            try {
                if (Double.parseDouble(mark) >= 5) {
                    color = "#34A853";
                } else {
                    color = "#EA4335";
                }
            } catch (Exception ex) {
            }
        }
        return color;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list view and forwards its progress events to the activity. It wires
        // pull-to-refresh to update() and starts the first load before returning the view.
        mActivityTask = (IActivityTask) getActivity();

        mRecyclerView = (RefreshRecyclerView) inflater.inflate(R.layout.fragment_score, container, false);
        mRecyclerView.setProgressListener(new IProgressListener() {
            @Override
            public void show() {
                mActivityTask.getProgressView().show();
            }

            @Override
            public void hide() {
                mActivityTask.getProgressView().hide();
            }
        });

        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });

        update();
        return mRecyclerView;
    }

}
