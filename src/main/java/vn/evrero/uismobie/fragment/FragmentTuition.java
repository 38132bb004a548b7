/*
 * Shows the logged-in student's tuition transactions as a list grouped by term, and a spinner
 * switches between paid and debt entries. onCreateView wires the spinner, pull-to-refresh and
 * progress listeners, then calls update. update fetches tuition data through ApiHelper.getTuition
 * and sorts every transaction of every term into a paid list and a debt list. These are stored as
 * mData index 0 and index 1, and loadTransactions is called. loadTransactions builds a new
 * header-style adapter over the list at mCurrentIndex, so changing the spinner rebinds data
 * already fetched without a new request.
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

import evrero.uis.core.AppUtils;

import vn.evrero.uismobie.R;
import vn.evrero.uismobie.api.ApiHelper;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.DataHolder;
import vn.evrero.uismobie.model.IActivityTask;
import vn.evrero.uismobie.model.Transaction;
import vn.evrero.uismobie.model.TransactionTerm;
import vn.evrero.uismobie.model.User;

public class FragmentTuition extends Fragment {
    /**
     * Creates the fragment with an empty argument bundle; the code shown reads no arguments from
     * it.
     */
    public static FragmentTuition newInstance() {
        FragmentTuition fragment = new FragmentTuition();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private Spinner mSpinner;
    private RefreshRecyclerView mRecyclerView;
    private ProgressView mProgressView;
    /**
     * After a fetch this holds two lists: index 0 is paid transactions and index 1 is debt
     * transactions, in the same order as the spinner labels. It is empty until the first response
     * arrives.
     */
    private ArrayList<ArrayList<Transaction>> mData = new ArrayList<>();
    /**
     * Spinner position. It selects both the list shown from mData and the paid or debt formatting
     * used in onBindViewHolder.
     */
    private int mCurrentIndex;

    /**
     * Does nothing when no user is logged in. mData is replaced before the request, so a spinner
     * change while loading finds no list at that index and shows an empty list.
     */
    private void update() {
        User user = UserManager.getUser();
        if (user != null) {
            mData = new ArrayList<>();
            mRecyclerView.prepare();
            ApiHelper.getTuition(getActivity(), user.studentId, user.token, new CallBack<DataHolder>() {
                @Override
                public void onResponse(DataHolder data) throws Exception {
                    if (data != null) {
                        if (data.transactionTerms != null) {
                            int totalPaid = 0, totalDebt = 0;
                            int paidCount, debtCount;
                            ArrayList<Transaction> paidList = new ArrayList<>();
                            ArrayList<Transaction> debtList = new ArrayList<>();
                            // Increments once per term, so every transaction of one term gets the
                            // same headerId and each term gets a distinct one, whichever list the
                            // transaction lands in.
                            int headerId = 0;
                            for (TransactionTerm term : data.transactionTerms) {
                                paidCount = debtCount = 0;
                                for (int i = 0; i < term.transactions.length; i++) {
                                    Transaction t = term.transactions[i];
                                    // Builds the term label. "HK0" is removed before "HK", so a
                                    // leading zero goes too, and hyphens get spaces around them:
                                    // termId "HK02" becomes "2", and a yearStudy of "X-Y" becomes
                                    // "X - Y".
                                    t.group = "Học kỳ " + (term.termId + " (" + term.yearStudy + ")").replace("HK0", "").replace("HK", "").replace("-", " - ");
                                    // A non-empty paidAmount marks a payment record. Such a record
                                    // can land in both lists when its paid amount and its debt are
                                    // both positive. An empty paidAmount sends the transaction
                                    // straight to the debt list. Integer.parseInt accepts only
                                    // plain integer text, so any other text throws out of
                                    // onResponse.
                                    if (t.paidAmount.length() > 0) {
                                        paidCount++;
                                        int paid = Integer.parseInt(t.paidAmount);
                                        if (paid > 0) {
                                            t.headerId = headerId;
                                            paidList.add(t);
                                            totalPaid += paid;
                                        }
                                        // The minus sign is stripped, so a debt stored as
                                        // "-500000" counts as 500000, which is positive and adds
                                        // the entry to the debt list.
                                        if (Integer.parseInt(t.debtAmount.replace("-", "")) > 0) {
                                            debtCount++;
                                            t.headerId = headerId;
                                            debtList.add(t);
                                            totalDebt += Integer.parseInt(t.debtAmount.replace("-", ""));
                                        }
                                    } else {
                                        debtCount++;
                                        t.headerId = headerId;
                                        debtList.add(t);
                                        totalDebt += Integer.parseInt(t.debtAmount.replace("-", ""));
                                    }
                                    // Marks the term's last transaction, whichever list it went
                                    // to. onBindViewHolder uses this flag to hide the divider.
                                    t.endList = i == term.transactions.length - 1;
                                }
                                headerId++;
                            }
                            // Paid must be added first and debt second, because the spinner
                            // positions and the mCurrentIndex checks in onBindViewHolder rely on
                            // index 0 being paid.
                            mData.add(paidList);
                            mData.add(debtList);
                            loadTransactions();
                        }
                    }
                    // Runs even when data or transactionTerms is null, so the refresh indicator
                    // also stops on an empty response.
                    mRecyclerView.hideRefresh();
                }
            });
        }
    }

    /**
     * Copies the selected list into a new list for a fresh adapter, so a later update that
     * replaces mData does not change what this adapter shows. An index that is out of range, such
     * as before the first fetch, gives an empty list.
     */
    private void loadTransactions() {
        final ArrayList<Transaction> data = new ArrayList<>();
        final ArrayList<Transaction> main = mCurrentIndex < mData.size() ? mData.get(mCurrentIndex) : null;
        if (main != null) {
            for (Transaction t : main) {
                data.add(t);
            }
        }
        mRecyclerView.setAdapter(new RecyclerAdapter(getActivity(), RecyclerType.VERTICAL_HEADER) {
            @Override
            public IGroupItem getItemAt(int position) {
                return data.get(position);
            }

            @Override
            public int getItemCount() {
                // data is final and assigned a new list above, so this returns the copied list's
                // size.
                return data == null ? 0 : data.size();
            }

            @Override
            public int getHeaderViewLayout() {
                return R.layout.cell_semester;
            }

            @Override
            public int getItemViewLayout(int position) {
                return R.layout.cell_transaction;
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The header shows the term label carried by the transaction at this position.
                super.onBindHeaderViewHolder(holder, position);
                ((TextView) holder.itemView.findViewById(R.id.dn_container)).setText(data.get(position).group);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                Transaction transaction = data.get(position);
                TextView name = (TextView) holder.itemView.findViewById(R.id.name),
                        time = (TextView) holder.itemView.findViewById(R.id.time),
                        money = (TextView) holder.itemView.findViewById(R.id.money);
                name.setText(transaction.feeName.replace("[", " ["));
                // mCurrentIndex is read at bind time: paid mode shows paidDate and debt mode shows
                // registDate.
                time.setText(Html.fromHtml(mCurrentIndex == 0 ? "- Ngày đóng: <b><u>" + transaction.paidDate + "</u></b>" : "- Ngày ghi nợ: <b><u>" + transaction.registDate + "</u></b>"));
                // Paid mode shows paidAmount in green. Debt mode shows debtAmount in red with the
                // minus sign stripped. Both are formatted by AppUtils.convertMoney.
                money.setText(Html.fromHtml("- Số tiền: <b>" +
                        (mCurrentIndex == 0 ? "<font color=\"#34A853\">" + AppUtils.convertMoney(transaction.paidAmount) + "</font>" :
                                "<font color=\"#EA4335\">" + AppUtils.convertMoney(transaction.debtAmount.replace("-", "")) + "</font>"
                        ) + "</b> VNĐ"));
                // The name colour depends only on whether paidDate is null, not on the selected
                // mode.
                name.setTextColor(Color.parseColor(transaction.paidDate != null ? "#3990CD" : "#CC5848"));
                // Hides the divider under each term's last item and shows it on all others; both
                // branches are needed because views are recycled.
                if (transaction.endList) {
                    holder.itemView.findViewById(R.id.line).setVisibility(View.GONE);
                } else {
                    holder.itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                }
                if (mCurrentIndex == 1) {
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets to the paid view each time the view is created, matching setSelection(0) below.
        mCurrentIndex = 0;
        View rootView = inflater.inflate(R.layout.fragment_tuition, container, false);
        mSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        mRecyclerView = (RefreshRecyclerView) rootView.findViewById(R.id.recyclerView);
        // The hosting activity must implement IActivityTask, or this cast throws
        // ClassCastException.
        mProgressView = ((IActivityTask) getActivity()).getProgressView();
        // The label order must match the mData indices: paid at 0 and debt at 1.
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.cell_spinner_dp, new String[]{"Đã thanh toán", "Còn nợ"});
        arrayAdapter.setDropDownViewResource(R.layout.cell_spinner);
        mSpinner.setAdapter(arrayAdapter);
        mSpinner.setSelection(0);
        mRecyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });
        // Routes the list's progress events to the activity's shared ProgressView.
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
                // The spinner position is used directly as the mData index.
                mCurrentIndex = position;
                loadTransactions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A new fetch runs every time the view is created.
        update();
        return rootView;
    }
}
