/*
 * A base wrapper that pairs a source string with an Android view of type E, plus layout hints: row
 * and column span, padding and a tag. Subclasses build mNative in their own getNative and then
 * call the base getNative, which reapplies the stored padding. While the view is still null, the
 * methods that touch it do nothing, except postDelayed, which runs the task at once. Padding set
 * before the view exists is stored and applied once the view is built.
 */
package dn.library.news.control;

import static dn.library.news.Defaults.SPLIT_3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dn.library.news.ILinkListener;
import dn.library.news.R;

public class NativeControl<E extends View>
{
    public static final String RELEVANT_TEXT_TAG = "_relevant_text_";
    public static final String RELEVANT_IMAGE_TAG = "_relevant_image_";

    /**
     * Spans default to one cell each and are only stored here, for the code that lays the controls
     * out.
     */
    protected int mRowSpan = 1;
    protected int mColSpan = 1;

    private int mPaddingLeft = 0;
    private int mPaddingRight = 0;
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;

    protected String mSource;
    protected String mTag;

    protected E mNative;
    protected Context mContext;
    protected ILinkListener mListener;

    public NativeControl(Context context, String source) {
        this.mSource = source;
        this.mContext = context;
    }

    public void setRowSpan(int to) {
        this.mRowSpan = to;
    }

    public void setColSpan(int to) {
        this.mColSpan = to;
    }

    public int getRowSpan() {
        return this.mRowSpan;
    }

    public int getColSpan() {
        return this.mColSpan;
    }

    public void setLinkClickedListener(ILinkListener listener) {
        this.mListener = listener;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public static NativeControl<View> getLineView(final Context context) {
        return getLineView(context, -1);
    }

    public static NativeControl<View> getLineView(final Context context, final int bgColor) {
        // This override inflates a new line view on every call and does not call the base
        // getNative, so stored padding is not applied.
        return new NativeControl<View>(context, "") {

            @Override
            public View getNative() {

                mNative = LayoutInflater.from(context).inflate(R.layout.cell_line, null);
                // A bgColor of -1 leaves the line color from the layout unchanged.
                if (bgColor!=-1)
                    mNative.findViewById(R.id.line).setBackgroundColor(bgColor);

                return mNative;
            }
        };
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (this.mNative!=null) {
            // Without a view there is nothing to post to, so the task runs at once on the calling
            // thread and the delay is ignored.
            this.mNative.postDelayed(runnable, delay);
        }
        else
            runnable.run();
    }

    public String getSource() {
        // Both patterns are regular expressions. SPLIT_3 matches and all whitespace are stripped,
        // so "a b\nc" becomes "abc".
        return this.mSource.replaceAll(SPLIT_3,"").replaceAll("\\s+","").trim();
    }

    public E getNative() {
        if (mNative !=null) {
            mNative.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }

        return this.mNative;
    }

    public void setNativeSize(int width, int height) {

        // Layout params must already be set, for example by setLayout, or the size is silently
        // ignored.
        if (mNative==null ||
                mNative.getLayoutParams()==null)
            return;

        mNative.getLayoutParams().width = width;
        mNative.getLayoutParams().height = height;
    }

    public void setLayout(ViewGroup.LayoutParams lp) {

        if (mNative == null ) return;

        // Images keep their own measured size
        if (mNative instanceof NativeImage.Image) {

            // The caller's params object itself takes on the image's current width and height.
            if (mNative.getLayoutParams()!=null) {
                lp.width = mNative.getLayoutParams().width;
                lp.height = mNative.getLayoutParams().height;
            }
        }

        mNative.setLayoutParams(lp);
    }

    public void setBackgroundColor(int color) {
        if (mNative !=null)
            this.mNative.setBackgroundColor(color);
    }

    public void setBackgroundResource(int color) {
        if (mNative !=null)
            this.mNative.setBackgroundResource(color);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        this.mPaddingLeft = left;
        this.mPaddingTop = top;
        this.mPaddingRight = right;
        this.mPaddingBottom = bottom;

        if (mNative !=null) {
            mNative.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }

    /**
     * An empty hook that subclasses showing text can override.
     */
    public void updateTextSize() {
    }
}
