/*
 * A history button backed by a list of articles, where index 0 is the article on screen and later
 * entries are older. A tap steps back one entry: it drops the first entry and asks the parent
 * NativeView to load the new first one. A long press opens a bottom sheet of older entries;
 * picking one drops every newer entry and loads it. Both paths notify the history listener.
 * validate shows the button only while at least two entries exist.
 */
package dn.library.news.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cocosw.bottomsheet.BottomSheet;

import dn.library.news.R;
import dn.library.news.model.IArticleDetail;
import dn.library.news.model.IHistoryListener;

import java.util.ArrayList;

public class HistoryButton extends LinearLayout {
    private View mButton;
    private LayoutInflater mInflater;
    /**
     * setData stores the caller's list itself, so the removals made by taps and sheet picks change
     * that list.
     */
    private ArrayList<IArticleDetail> mDataRow;
    private IHistoryListener mListener;

    public HistoryButton(Context context) {
        super(context);
        initialize(context);
    }

    public HistoryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public HistoryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context){
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_history_frame, this);

        mButton = findViewById(R.id.historyButton);
        mButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mDataRow == null) return false;
                BottomSheet.Builder builder = new BottomSheet.Builder((Activity) getContext());
                // Starts at 1 to leave out the current article; each sheet id equals its list
                // index, so the click's which indexes mDataRow directly.
                for (int i = 1; i < mDataRow.size(); i++){
                    IArticleDetail data = mDataRow.get(i);
                    builder.sheet(i, "\u25CF " + data.getTitle());
                }
                builder.limit(R.integer.limit_history_row);
                builder.listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getParent() == null || !(getParent() instanceof NativeView)) return;
                        NativeView nativeView = (NativeView) getParent();
                        IArticleDetail data = mDataRow.get(which);
                        // Trims from the front until the chosen entry is first. For example, [A,
                        // B, C, D] with C picked becomes [C, D].
                        while (!mDataRow.get(0).equals(data)) {
                            mDataRow.remove(0);
                        }
                        nativeView.load(data);
                        if (mListener != null)
                            mListener.onChanged(data);
                    }
                });
                builder.show();
                // The long press counts as handled only when an older entry exists.
                return (mDataRow != null && mDataRow.size() > 1);
            }
        });
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParent() == null || !(getParent() instanceof NativeView)) return;
                NativeView nativeView = (NativeView) getParent();
                // Relies on at least two entries, which validate guarantees by hiding the button
                // otherwise. validate is not called again here.
                HistoryButton.this.mDataRow.remove(0);
                IArticleDetail data = HistoryButton.this.mDataRow.get(0);
                nativeView.load(data);
                if (mListener != null)
                    mListener.onChanged(data);
            }
        });
    }

    public IArticleDetail getCurrent(){
        if (mDataRow != null && mDataRow.size() > 0)
            return mDataRow.get(0);
        return null;
    }

    public void setHistoryListener(IHistoryListener listener){ mListener = listener; }

    public void validate(){
        this.setVisibility((mDataRow != null && mDataRow.size() > 1)?View.VISIBLE:View.GONE);
    }

    public void addArticle(IArticleDetail data){
        if (mDataRow == null)
            mDataRow = new ArrayList<>();
        // An article already in the list, by equals, is not added again or moved to the front.
        if (!mDataRow.contains(data))
            mDataRow.add(0, data);
        validate();
    }

    public void setData(ArrayList<IArticleDetail> dataRow){
        this.mDataRow = dataRow;
        validate();
    }
}
