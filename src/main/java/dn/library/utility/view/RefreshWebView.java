/*
 * Wraps a WebView in a swipe-to-refresh layout, with a text placeholder shown when a page fails to
 * load. The WebViewClient set up in initialize drives both. A page start shows the spinner, and a
 * finish stops it and shows the placeholder only if the main frame failed. Any load error stops
 * the spinner and shows the placeholder. An optional IWebActionListener is told of starts,
 * finishes and errors, and can keep a link from loading. The load methods pass straight to the
 * WebView; prepare and hideRefresh drive the spinner or an external progress listener.
 */
package dn.library.utility.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dn.library.utility.DNUtility;
import dn.library.utility.R;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.IWebActionListener;

import java.util.Map;

public class RefreshWebView
    extends RelativeLayout
{

    //<editor-fold desc="Property">

    private boolean            mUseRefreshAsProgress = true;
    /**
     * Used only when mUseRefreshAsProgress is false. Page loads themselves always drive the
     * spinner, not this listener.
     */
    private IProgressListener  mProgressListener;

    private SwipeRefreshLayout mRefreshLayout;

    private WebView   mWebView;
    private TextView  mPlaceHolderView;

    /**
     * Optional. Every use in the client checks it for null, so it may be set or cleared at any
     * time, including during a load.
     */
    private IWebActionListener mActionListener;

    //</editor-fold>

    //<editor-fold desc="Initialize">

    public RefreshWebView(Context context)
    {
        super(context);
        initialize(context,null);
    }

    public RefreshWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context,attrs);
    }

    public RefreshWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs);
    }

    public void useRefreshAsProgress(boolean used) { mUseRefreshAsProgress = used; }

    public void setProgressListener(IProgressListener progressListener)
    {
        mUseRefreshAsProgress = false;
        mProgressListener     = progressListener;
    }

    /**
     * Layout inflation precedes the lookups, and the WebViewClient is installed last, after the
     * fields it reads are assigned.
     */
    private void initialize(Context context, AttributeSet attrs)
    {
        String placeHolder = "";
        if(attrs != null) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.x_collection);
            placeHolder           = typedArray.getString(R.styleable.x_collection_place_holder);

            typedArray.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.dn_view_refresh_web,this);

        mRefreshLayout   = (SwipeRefreshLayout)findViewById(R.id.dn_cv_refresh_view);
        mWebView         = (WebView)findViewById(R.id.dn_cv_web_view);
        mPlaceHolderView = (TextView)findViewById(R.id.dn_cv_place_holder_view);
        mPlaceHolderView.setText(placeHolder);
        mRefreshLayout.setColorSchemeColors(DNUtility.getAccentColor(context));

        mWebView.getSettings().setJavaScriptEnabled(true);
        // The default encoding applies to content that does not declare its own charset.
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        mWebView.setWebViewClient(new WebViewClient()
        {
            // Whether the page now loading failed, so its finish keeps the error view shown.
            private boolean mLoadFailed;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // With no action listener the base client's answer stands, which lets the WebView
                // load the URL. Returning true stops the WebView from loading it.
                if(mActionListener != null)
                {
                    // true lets the WebView load the link, false keeps it from loading.
                    if(mActionListener.onLoadingUrl(url)) { return super.shouldOverrideUrlLoading(view,url);}
                    else                                  { return true;}
                } else {return super.shouldOverrideUrlLoading(view, url);}
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // The spinner starts on every page load, whatever mUseRefreshAsProgress says.
                // mLoadFailed is reset so an error from the previous page does not keep the
                // placeholder up.
                mRefreshLayout.setRefreshing(true);
                mLoadFailed = false;
                if (mActionListener != null) {mActionListener.onStarted(url);}
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                mRefreshLayout.setRefreshing(false);
                if (mActionListener != null) {mActionListener.onFinished(url);}
                // A completed load hides the placeholder, unless the page itself failed.
                mPlaceHolderView.setVisibility(mLoadFailed ? VISIBLE : GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                mRefreshLayout.setRefreshing(false);
                if (mActionListener != null) {mActionListener.onError();}
                mPlaceHolderView.setVisibility(VISIBLE);
                // Errors for sub-resources such as images also show the placeholder above. Without
                // mLoadFailed set, a later onPageFinished hides it again, so only a main-frame
                // error keeps it visible.
                if (request.isForMainFrame()) {mLoadFailed = true;}
                super.onReceivedError(view, request, error);
            }
        });

    }

    /**
     * Each load method only forwards to the WebView; spinner and placeholder changes come from the
     * client callbacks.
     */
    public void loadUrl(String url)
    { mWebView.loadUrl(url); }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders)
    { mWebView.loadUrl(url,additionalHttpHeaders); }

    public void loadData(String data, String mimeType, String encoding)
    { mWebView.loadData(data,mimeType,encoding); }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    { mWebView.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,historyUrl); }

    //</editor-fold>

    //<editor-fold desc="Event">

    public void setRefreshEnabled(boolean enabled) { mRefreshLayout.setEnabled(enabled); }

    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener)
    {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts the spinner. In external-progress mode it is stopped at once and
                // the progress listener hidden before the caller's listener runs.
                if(!mUseRefreshAsProgress)
                {
                    mRefreshLayout.setRefreshing(false);
                    if(mProgressListener != null) {mProgressListener.hide();}
                }
                if (listener != null) { listener.onRefresh();}
            }
        });
    }

    public void hideRefresh()
    {
        if(mUseRefreshAsProgress) { mRefreshLayout.setRefreshing(false);}
        else {
            if (mProgressListener != null) { mProgressListener.hide(); }
        }
    }

    /**
     * Shows the spinner or the progress listener and hides the placeholder. A later page start
     * also turns the spinner on, whichever mode is chosen.
     */
    public void prepare()
    {
        if(mUseRefreshAsProgress) {mRefreshLayout.setRefreshing(true);}
        else {
            if (mProgressListener != null) { mProgressListener.show(); }
        }
        mPlaceHolderView.setVisibility(GONE);
    }

    public void setActionListener(IWebActionListener actionListener)
    { mActionListener = actionListener; }

    //</editor-fold>
}
