/*
 * Embeds either a web page or a YouTube video in a WebView inside an inflated frame. The
 * constructor normalizes the source and wraps a YouTube embed URL in an iframe snippet. It then
 * builds the view right away, so the WebView is created once and later getNative calls only
 * reapply padding. URLs the page navigates to are reported through this class's own listener
 * field, which its setLinkClickedListener override sets in place of the base field.
 */
package dn.library.news.control;

import static dn.library.news.Defaults.TAG_FRAME;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import dn.library.news.ILinkListener;
import dn.library.news.R;

public class NativeFrame extends NativeControl<RelativeLayout> {

    /**
     * Shadows the base class field, and only this class's setLinkClickedListener writes it.
     */
    private ILinkListener mListener;

    private String mYoutubeData;

    @Override
    public void setLinkClickedListener(ILinkListener listener) {
        this.mListener = listener;
    }

    private WebView mWebView;

    public NativeFrame(Context context, String source) {
        super(context, source);

        // Protocol-relative sources get an https scheme. YouTube embeds without any scheme get it
        // too; other sources are loaded as they are.
        this.mSource = source.replace(TAG_FRAME,"");

        if (this.mSource.startsWith("//")) {
            this.mSource = this.mSource.replaceFirst("//", "https://");
        }

        if (this.mSource.contains("www.youtube.com/embed")) {

            if (!this.mSource.startsWith("https")) {
                this.mSource = "https://"+this.mSource;
            }

            // The URL is HTML-escaped so that quotes or ampersands in it cannot break out of the
            // src attribute.
            this.mYoutubeData = "<iframe src=\""+TextUtils.htmlEncode(this.mSource)+"\" frameborder=\"0\" allowfullscreen></iframe>";
        }

        getNative();
    }

    private String getHtml(String data) {

        // Wraps the snippet in a minimal HTML document for loadData.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<html>"
                + "<head></head>"
                + "</head>"
                + "<body>"
                + data
                + "</body>"
                + "</html>";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public RelativeLayout getNative() {

        // The constructor's call builds the view, and later calls skip straight to the base
        // getNative.
        if (this.mNative==null) {
            this.mNative = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.view_native_frame, null);

            this.mWebView = (WebView) this.mNative.findViewById(R.id.dn_container);
            this.mWebView.getSettings().setJavaScriptEnabled(true);
            this.mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

            // Force links and redirects to open in the WebView instead of in a browser
            this.mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (mListener !=null) {
                        mListener.onLinkClicked(mNative, url);
                    }

                    // The base WebViewClient returns false here, so the WebView goes on loading
                    // the URL itself after the listener has been told.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // This callback fires for any failed resource, not only the main page. Only a
                    // failed main page hides the WebView, and it leaves the frame in place.
                    super.onReceivedError(view, request, error);

                    if (request.isForMainFrame())
                        mWebView.setVisibility(View.GONE);
                }
            });

            this.mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // A YouTube source loads the iframe snippet as inline HTML, and any other source is
            // loaded directly as a URL.
            if (mYoutubeData !=null)
                this.mWebView.loadData(getHtml(mYoutubeData), "text/html; charset=utf-8", "UTF-8");
            else {
                this.mWebView.loadUrl(mSource);
            }
        }

        return super.getNative();
    }
}
