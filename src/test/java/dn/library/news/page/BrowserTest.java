/*
 * Robolectric tests of ActivityBrowser, with and without a URL in its start intent: loading the
 * page, setting the title bar from it, and its menu actions of opening the page outside the app or
 * sharing its URL. The web client's page-finished hook is called directly to stand in for a
 * finished load.
 */
package dn.library.news.page;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import dn.library.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: the in-app browser dn.library.news.page.ActivityBrowser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String URL = "http://127.0.0.1/news/1.html";

    @Test
    public void browserLoadsTheUrlShowsTitleAndHostAndItsMenuOpensOrSharesIt() {
        // The URL arrives as the EXTRA_URL intent extra.
        ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class, new Intent().putExtra(ActivityBrowser.EXTRA_URL, URL)).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.webView);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        // The title view shows whatever title the WebView reports, and the subtitle shows only the
        // URL's host.
        assertEquals(web.getTitle(), ((TextView) browser.findViewById(R.id.titleView)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) browser.findViewById(R.id.subTitleView)).getText().toString());

        shadowOf(browser).clickMenuItem(R.id.action_browser);
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(URL), open.getData());
        // The view intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        shadowOf(browser).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        // Sharing goes through a chooser whose wrapped intent carries the URL as EXTRA_TEXT.
        assertEquals(URL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAUrlNothingLoadsAndTheMenuDoesNothing() {
        // No extra is given, so the browser has no URL.
        ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class).setup().get();
        assertNull(shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());

        shadowOf(browser).clickMenuItem(R.id.action_browser);
        shadowOf(browser).clickMenuItem(R.id.action_share);
        // Neither menu item starts an activity without a URL.
        assertNull(shadowOf(browser).getNextStartedActivity());
    }
}
