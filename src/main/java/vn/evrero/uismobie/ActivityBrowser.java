/*
 * Shows the selected university's news page in a web view with pull-to-refresh. The URL is read
 * once from UniversityManager.getNewsUrl when the activity is created. When it is null or empty,
 * the screen shows an error toast instead of loading anything.
 */
package vn.evrero.uismobie;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;

import dn.library.utility.DNUtility;
import dn.library.utility.view.RefreshWebView;

import evrero.uis.core.manager.UniversityManager;

public class ActivityBrowser extends AppCompatActivity {
    private RefreshWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        mWebView = (RefreshWebView) findViewById(R.id.webView);

        try {
            final String url = UniversityManager.getNewsUrl();

            if(url !=null && url.length()>0) {
                mWebView.loadUrl(url);

                // The refresh listener is attached only when a URL exists, and it reloads the same
                // URL captured above.
                mWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mWebView.loadUrl(url);
                    }
                });
            }
            else{
                DNUtility.showToast(this,"Lỗi kết nối!");
            }
        } catch (Exception ex) {
            // Any exception thrown while looking up or loading the URL is only printed, and the
            // activity stays open.
            ex.printStackTrace();
        }
    }
}
