/*
 * In-app browser that loads a URL from the launch intent into a JavaScript-enabled WebView and
 * shows the page title and host in the toolbar. A SwipeRefreshLayout spinner follows the page
 * start, finish and error callbacks, and pulling down reloads the original URL. The static MENU
 * and COLOR values, set before launch, choose the options menu resource and the title text color
 * for every later instance. Menu items go back, open the URL in another app, or share it.
 */
package dn.library.news.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import dn.library.news.R;
import dn.library.utility.DNUtility;

public class ActivityBrowser extends AppCompatActivity {

    public static final String EXTRA_URL = "url";

    /**
     * Menu resource id used by every later instance; -1 falls back to the built-in browser menu.
     */
    public static void setMenu(int menu) {
        MENU = menu;
    }

    /**
     * Title and subtitle text color for every later instance; -1 means the layout colors stay.
     * Opaque white also has the int value -1, so it reads as unset.
     */
    public static void setColor(int color) {
        COLOR = color;
    }

    private static int MENU = -1;
    private static int COLOR = -1;

    private Toolbar mToolbar;
    private SwipeRefreshLayout mRefreshLayout;
    private WebView mWebView;
    private TextView mTitleView;
    private TextView mSubTitleView;

    /**
     * The URL from the intent. Only this URL is reloaded, opened or shared, because link
     * navigation inside the page is blocked.
     */
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dn_activity_browser);

        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshView);
        this.mWebView = (WebView) findViewById(R.id.webView);
        this.mTitleView = (TextView) findViewById(R.id.titleView);
        this.mSubTitleView = (TextView) findViewById(R.id.subTitleView);

        // The -1 sentinel leaves the colors from the layout in place.
        if(COLOR != -1) {
            mTitleView.setTextColor(COLOR);
            mSubTitleView.setTextColor(COLOR);
        }

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /* mRefreshLayout */
        {
            mRefreshLayout.setColorSchemeColors(DNUtility.getAccentColor(this));
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // With no URL no page load starts, so no callback would clear the spinner; it
                    // is stopped here.
                    if(mUrl != null) {
                        mWebView.loadUrl(mUrl);
                    } else {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }

        /* mWebView */
        {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning true keeps the WebView from following the link, so tapped links
                    // inside the page do not navigate.
                    super.shouldOverrideUrlLoading(view, url);

                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // Clears the old title and host so stale text does not show while the new page
                    // loads.
                    mRefreshLayout.setRefreshing(true);
                    mTitleView.setText("");
                    mSubTitleView.setText("");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    mRefreshLayout.setRefreshing(false);
                    mTitleView.setText(view.getTitle());
                    mSubTitleView.setText(Uri.parse(url).getHost());
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    mRefreshLayout.setRefreshing(false);
                    // Shows a fixed error title and clears the host. Either way the spinner stops.
                    mTitleView.setText("Lỗi tải trang");
                    mSubTitleView.setText("");
                }
            });
        }

        /* Setup */
        {
            // A missing extras bundle throws here and is caught, which leaves mUrl null; refresh,
            // open and share then do nothing.
            try {
                mUrl = getIntent().getExtras().getString(EXTRA_URL);
                mWebView.loadUrl(mUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if(MENU == -1) {
            getMenuInflater().inflate(R.menu.menu_browser, menu);
        } else {
            getMenuInflater().inflate(MENU, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow in the toolbar acts like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_browser) {

            if(mUrl != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                // Lets the ACTION_VIEW intent open another app that can handle the URL.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (id == R.id.action_share) {

            if(mUrl != null) {
                DNUtility.share(ActivityBrowser.this, mUrl);
            }
        } else {
            // A custom menu handles only items whose ids match action_browser or action_share
            // here; any other item goes to the superclass.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
