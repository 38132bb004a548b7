/*
 * Shows an article as a refreshable vertical list in which each item is one native control, with a
 * history button pinned to the bottom. load replaces the control list and records the article in
 * the history. For web display the list is a single web frame; otherwise it holds the article's
 * own controls. refreshViews then installs a new adapter, which pads, wires and configures each
 * control the first time its position is bound, and collects WebView containers for cleanMedia.
 * release drops each control's image download and frees its views before the list is replaced.
 */
package dn.library.news.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dn.library.news.DNNews;
import dn.library.news.ILinkListener;
import dn.library.news.R;
import dn.library.news.control.NativeControl;
import dn.library.news.control.NativeFrame;
import dn.library.news.control.NativeImage;
import dn.library.news.control.NativeTable;
import dn.library.news.control.NativeText;
import dn.library.news.model.IArticleDetail;
import dn.library.news.model.IHistoryListener;
import dn.library.news.model.INativeConfig;
import dn.library.news.option.TableTheme;
import dn.library.news.option.ViewDisplayType;
import dn.library.utility.DNUtility;
import dn.library.utility.view.RefreshRecyclerView;
import dn.library.utility.view.model.RecyclerAdapter;
import dn.library.utility.view.model.RecyclerType;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeView extends RefreshRecyclerView {
    public NativeView(Context context) {
        super(context);
        // Every constructor runs initialize, so the WebView list and history button exist before
        // any load, release or history call.
        initialize();
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Null until the first load with content; updateSize, setPadding(int), release and
     * refreshViews all check for that.
     */
    private ArrayList<NativeControl> mControls;
    private HistoryButton mHistoryButton;
    /**
     * Filled while binding items and emptied whenever release finishes, even after an exception.
     */
    private ArrayList<WebView> mWebViews;
    /**
     * Side padding in dp; a value of 0 makes text controls and most tables fall back to 10.
     */
    private int mPadding = 0;
    private INativeConfig mNativeConfig;
    private int mArticleId;

    public int getArticleId() {
        return mArticleId;
    }

    public void setArticleId(int articleId) {
        mArticleId = articleId;
    }

    /**
     * Offsets in dp from the view's own setPadding, added to each control's padding rather than
     * applied to the list.
     */
    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;

    /**
     * The superclass is not called, so the list itself gets no padding. Positions that are already
     * bound keep their old padding, because the adapter configures each position once.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        notifyDataSetChanged();
    }

    public void setNativeConfig(INativeConfig nativeConfig) {
        mNativeConfig = nativeConfig;
    }

    private ILinkListener mListener;

    public void setLinkListener(ILinkListener listener) {
        mListener = listener;
    }

    private void initialize() {
        mWebViews = new ArrayList<WebView>();
        mHistoryButton = new HistoryButton(getContext());
        mHistoryButton.validate();
        // Full width, pinned to the bottom edge of this view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mHistoryButton.setLayoutParams(layoutParams);
        addView(mHistoryButton);
    }

    /**
     * Does nothing before the first load with content.
     */
    public void updateSize() {
        if (mControls != null)
            for (NativeControl control : mControls) {
                control.updateTextSize();
            }
    }

    @Override
    public void hideRefresh() {
        hideRefresh(0);
    }

    /**
     * The Activity cast requires that the context be an Activity. A positive time delays the call
     * by that many milliseconds; zero or less runs it at once.
     */
    public void hideRefresh(int time) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calling the superclass directly matters here: hideRefresh() on this class
                    // calls back into this method.
                    NativeView.super.hideRefresh();
                }
            });
            }
        };
        if (time > 0)
            postDelayed(runnable, time);
        else
            runnable.run();
    }

    public void load(IArticleDetail content) {
        load(content, true);
    }

    /**
     * Null content is ignored and the current controls stay. Otherwise the old controls are
     * released before they are replaced, and links go to the article's link listener.
     */
    public void load(IArticleDetail content, boolean addToHistory) {
        if (content != null) {
            release();
            setLinkListener(content.getLinkListener());
            // Web display skips native controls and shows one frame loading the display URL.
            if (content.getDisplayType() == ViewDisplayType.WEB) {
                NativeFrame webFrame = new NativeFrame(getContext(), content.getDisplayUrl());
                mControls = new ArrayList<NativeControl>();
                mControls.add(webFrame);
            } else
                mControls = content.getNativeControls((Activity) getContext());
            // With addToHistory false, the article is shown without a new history entry.
            if (addToHistory)
                mHistoryButton.addArticle(content);
            // A new adapter is built instead of notifying the old one, whose holder map is keyed
            // to positions in the replaced list.
            refreshViews();
        }
    }

    public void setHistoryListener(IHistoryListener listener) {
        mHistoryButton.setHistoryListener(listener);
    }

    /**
     * Updates the padding of controls that already exist. Text gets 10 when the padding is 0, the
     * first item gets 10 extra on top, and every item gets 10 at the bottom. For example, with a
     * padding of 0 and a left offset of 5, a text control gets 15 on the left before dpToPixel.
     * Any exception is only printed.
     */
    public void setPadding(int padding) {
        mPadding = padding;
        try {
            if (mControls != null) {
                int count = 0;
                for (NativeControl control : mControls) {
                    boolean isFirst = count == 0;
                    int left = control instanceof NativeText
                            ? ((mPadding == 0) ? 10 : mPadding)
                            : mPadding;
                    // Left and right both use the same value. For example, with a padding of 8 and
                    // a left offset of 2, any control gets 10 dp on the left before conversion.
                    control.setPadding(
                            DNUtility.dpToPixel(mPaddingLeft + left),
                            DNUtility.dpToPixel(mPaddingTop + (isFirst ? 10 : 0)),
                            DNUtility.dpToPixel(mPaddingRight + left),
                            DNUtility.dpToPixel(mPaddingBottom + 10));
                    count++;
                }
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first child is removed until none remain, so removal never shifts an index still to be
     * visited; each removed child is cleaned, which may recurse back here.
     */
    private void releaseViews(ViewGroup container) {
        if (container != null) {
            while (container.getChildCount() > 0) {
                View child = container.getChildAt(0);
                container.removeView(child);
                cleanView(child);
            }
        }
    }

    /**
     * Only WebViews, ImageViews, RelativeLayouts and LinearLayouts are handled; other views and
     * view groups are left as they are.
     */
    private void cleanView(View child) {
        if (child instanceof WebView) {
            ((WebView) child).stopLoading();
            ((WebView) child).loadUrl("about:blank");
            ((WebView) child).destroy();
        }
        if (child instanceof ImageView) {
            ImageView image = (ImageView) child;
            if (image.getDrawable() != null) {
                // The drawable must be a BitmapDrawable for this cast; otherwise the exception
                // goes to the caller, and release prints it.
                Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                bitmap.recycle();
                // Clearing the drawable after recycling keeps the view from drawing the recycled
                // bitmap.
                image.setImageDrawable(null);
            }
        }

        if (child instanceof RelativeLayout
                || child instanceof LinearLayout)
            releaseViews((ViewGroup) child);
    }

    /**
     * Reloads every WebView collected during binding; any exception stops the loop and is ignored.
     */
    public void cleanMedia() {
        try {
            for (WebView webView : mWebViews)
                webView.reload();
        } catch (Exception e) {
        }
    }

    /**
     * Controls are taken from the front one at a time, and each is removed only after its source
     * and view are cleaned. An exception stops the loop, leaves the rest in the list and is
     * printed.
     */
    public void release() {
        try {
            if (mControls != null) {
                while (mControls.size() > 0) {
                    View control = mControls.get(0).getNative();
                    DNNews.getImageDownloader().remove(mControls.get(0).getSource());
                    cleanView(control);
                    mControls.remove(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mWebViews.clear();
        }
    }

    /**
     * Passes null to the history button as its data.
     */
    public void clearHistories() {
        mHistoryButton.setData(null);
    }

    /**
     * Without controls no adapter is set. getItemCount reads the field at call time, so it follows
     * whichever list is current.
     */
    private void refreshViews() {
        if (mControls != null)
            setAdapter(new RecyclerAdapter((Activity) getContext(), RecyclerType.VERTICAL) {
                // One holder per position, each bound only once
                HashMap<Integer, Holder> map = new HashMap<Integer, Holder>();

                @Override
                public int getItemCount() {
                    return mControls.size();
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                    // The second argument is used as the control index, so each index always
                    // returns the same cached holder wrapping that control's native view.
                    if (map.get(i) == null)
                        map.put(i, new Holder(new RecyclerAdapter.ViewHolder((mControls.get(i)).getNative())));
                    return map.get(i).viewHolder;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
                    // Later binds of the same position do nothing. After this, only
                    // setPadding(int) and updateSize change the control.
                    if (!map.get(i).hasBind) {
                        // Only a dn_container that is a WebView is tracked for cleanMedia.
                        View container = holder.itemView.findViewById(R.id.dn_container);
                        if (container != null && container instanceof WebView)
                            mWebViews.add((WebView) container);
                        NativeControl control = mControls.get(i);
                        boolean isFirst = i == 0;
                        // These are the same defaults as in setPadding(int); images and tables
                        // then override them below.
                        int left = control instanceof NativeText
                                ? ((mPadding == 0) ? 10 : mPadding)
                                : mPadding;
                        control.setPadding(
                                DNUtility.dpToPixel(mPaddingLeft + left),
                                DNUtility.dpToPixel(mPaddingTop + (isFirst ? 10 : 0)),
                                DNUtility.dpToPixel(mPaddingRight + left),
                                DNUtility.dpToPixel(mPaddingBottom + 10));
                        // Images lose all side padding, offsets included, but keep the same top
                        // and bottom values.
                        if (control instanceof NativeImage)
                            control.setPadding(
                                    0,
                                    DNUtility.dpToPixel(mPaddingTop + (isFirst ? 10 : 0)),
                                    0,
                                    DNUtility.dpToPixel(mPaddingBottom + 10));
                        if (control instanceof NativeTable) {
                            NativeTable table = (NativeTable) control;
                            switch (table.getType()) {
                                // The left side falls back to 10, the right side takes mPadding
                                // with no fallback, and there is no first-item extra on top. For
                                // example, with mPadding 0 and all offsets 0, the result is 10
                                // left, 0 top, 0 right and 10 bottom before conversion.
                                case HAS_IMAGE_LEFT:
                                    int padding = mPadding != 0 ? mPadding : 10;
                                    control.setPadding(DNUtility.dpToPixel(mPaddingLeft + padding), DNUtility.dpToPixel(mPaddingTop), DNUtility.dpToPixel(mPadding + mPaddingRight), DNUtility.dpToPixel(mPaddingBottom + 10));
                                    break;
                                // Gray theme with only the offsets on the sides; as with text, the
                                // first item gets 10 extra on top.
                                case HAS_IMAGE_TOP:
                                    table.setTheme(TableTheme.NEAR_GRAY);
                                    padding = isFirst ? 10 : 0;
                                    control.setPadding(DNUtility.dpToPixel(mPaddingLeft), DNUtility.dpToPixel(mPaddingTop + padding), DNUtility.dpToPixel(mPaddingRight), DNUtility.dpToPixel(mPaddingBottom + 10));
                                    break;
                                // Bordered theme, with sides as for text but no first-item extra
                                // on top.
                                default:
                                    table.setTheme(TableTheme.BORDER);
                                    int sidePadding = (mPadding == 0) ? 10 : mPadding;
                                    control.setPadding(
                                            DNUtility.dpToPixel(mPaddingLeft + sidePadding),
                                            DNUtility.dpToPixel(mPaddingTop),
                                            DNUtility.dpToPixel(mPaddingRight + sidePadding),
                                            DNUtility.dpToPixel(mPaddingBottom + 10));
                                    break;
                            }
                        }
                        // Uses the listener set by the most recent load, taken from that article.
                        control.setLinkClickedListener(mListener);
                        control.updateTextSize();
                        // The config hook runs after all defaults, so any padding or theme it sets
                        // is the last to apply.
                        if (mNativeConfig != null)
                            mNativeConfig.onResponseControl(control);
                        // Hands the holder to RecyclerAdapter's own binding only after the control
                        // is fully configured.
                        super.onBindViewHolder(holder, i);
                        map.get(i).hasBind = true;
                    }
                }
            });
    }

    /**
     * Pairs the cached view holder of one position with whether that position has been configured.
     */
    private class Holder {
        private RecyclerAdapter.ViewHolder viewHolder;
        private boolean hasBind;

        public Holder(RecyclerAdapter.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
            hasBind = false;
        }
    }
}
