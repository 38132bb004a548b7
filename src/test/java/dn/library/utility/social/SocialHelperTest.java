/*
 * Runs SocialHelper sign-in, share and logout against a replacement provider server started once
 * on port 8080 for the whole class. browse() acts as the dialog's browser: it offers each URL to
 * the dialog's WebViewClient, then fetches the page itself with cookies kept in CookieManager. It
 * fills any sign-in form and follows redirects until the client closes the dialog. setUp clears
 * SocialHelper's initialized flag so each test loads its settings again. authorize and share wait
 * for the completion callback, so the assertions after them see the finished flow.
 */
package dn.library.utility.social;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Wait;
import uisserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 24: SocialHelper against the replacement sign-in providers. The app's assets/social.json
 * names http://127.0.0.1:8080, so this test starts its own replacement server on that port.
 * Robolectric's WebView loads nothing; the test is the dialog's browser (see browse).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialHelperTest {
    /**
     * browse refuses any URL outside this base.
     */
    private static final String BASE = "http://127.0.0.1:8080";
    private static ReplacementServer server;
    private Activity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(8080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // SocialHelper keeps its settings and store in static fields, which outlive the per-test
        // context of Robolectric: make it load them again.
        Field initialized = SocialHelper.class.getDeclaredField("mIsInitialized");
        initialized.setAccessible(true);
        // The field is static, so the target object passed is null.
        initialized.set(null, false);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Acts as the WebView of the dialog shown last: from the URL it was asked to load, it reports
     * each page it starts to the dialog's WebViewClient, fetches it (cookies in CookieManager, as
     * the WebView keeps them), signs in on a sign-in form with the shipped data's student and
     * follows redirects, until the dialog closes.
     */
    private static void browse() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the dialog's content frame.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        CookieManager cookies = CookieManager.getInstance();
        String url = shadowOf(web).getLastLoadedUrl();
        String form = null;
        while (true) {
            // The client can close the dialog on any URL it is shown, and the walk then ends
            // before that URL is fetched.
            client.onPageStarted(web, url, null);
            if (!dialog.isShowing()) {
                return;
            }
            assertTrue("only the replacement server is browsed: " + url, url.startsWith(BASE + "/"));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand so every hop is shown to the client and its cookies
            // are stored.
            connection.setInstanceFollowRedirects(false);
            if (cookies.getCookie(url) != null) {
                connection.setRequestProperty("Cookie", cookies.getCookie(url));
            }
            // A form is posted only on the request that follows a sign-in page, because a redirect
            // sets form back to null.
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // Only Set-Cookie headers are stored, each under the URL that sent it; other
                // headers iterate an empty list.
                for (String value : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : Collections.<String>emptyList()) {
                    cookies.setCookie(url, value);
                }
            }
            // Any 3xx status counts as a redirect to the Location header.
            if (status / 100 == 3) {
                url = connection.getHeaderField("Location");
                form = null;
                continue;
            }
            String page = read(connection.getInputStream());
            Element signIn = Jsoup.parse(page, url).selectFirst("form");
            // A non-redirect page must contain a form and must follow a plain GET; a page without
            // a form, or a second form in a row, fails the test.
            assertTrue("a page that leads nowhere: " + page, signIn != null && form == null);
            // The fixed credentials come first, then each hidden input with its name and value
            // URL-encoded; for example, a hidden state=x appends &state=x.
            StringBuilder fields = new StringBuilder("email=an.nv%40sv.uis.example&password=123456");
            for (Element input : signIn.select("input[type=hidden]")) {
                fields.append('&').append(URLEncoder.encode(input.attr("name"), "UTF-8"))
                        .append('=').append(URLEncoder.encode(input.attr("value"), "UTF-8"));
            }
            // absUrl resolves the form action against the page URL passed to parse.
            url = signIn.absUrl("action");
            form = fields.toString();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Collects all bytes before decoding, so a multi-byte letter split across two 4 KB reads
        // is decoded whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private void authorize(Provider provider) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        SocialHelper.authorize(mActivity, provider, () -> done.set(true));
        // The test relies on the dialog being shown by the time authorize returns, so browse finds
        // it as the latest dialog.
        browse();
        Wait.until(done::get);
    }

    private void share(Provider provider, boolean inDialog) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        SocialHelper.share(mActivity, provider, "Lịch thi học kỳ 1", () -> done.set(true));
        // Only a share that opens a dialog needs browsing; a signed-in share with the FACEBOOK
        // provider posts without one.
        if (inDialog) {
            browse();
        }
        Wait.until(done::get);
        assertEquals("Đã chia sẻ!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookStyleTakesTheTokenFromTheRedirectThenPostsStatusAndLogsOut() throws Exception {
        authorize(Provider.FACEBOOK);
        User user = SocialHelper.getUser(mActivity, Provider.FACEBOOK);
        assertEquals("Nguyễn Văn An", user.name);
        assertEquals("an.nv@sv.uis.example", user.email);
        assertEquals(BASE + "/images/1610001.png", user.picture);
        assertEquals("3600", user.expiresIn);
        assertTrue(SocialHelper.isLoggedIn(mActivity, Provider.FACEBOOK));
        // Signing in with one provider leaves the other logged out.
        assertFalse(SocialHelper.isLoggedIn(mActivity, Provider.GOOGLE));

        share(Provider.FACEBOOK, false);

        // logout without a provider signs out everywhere, and the stored user is gone.
        SocialHelper.logout(mActivity);
        assertFalse(SocialHelper.isLoggedIn(mActivity));
        assertNull(SocialHelper.getUser(mActivity, Provider.FACEBOOK));
    }

    @Test
    public void googleStyleExchangesTheCodeThenSharesInTheSignedInBrowserAndLogsOut() throws Exception {
        authorize(Provider.GOOGLE);
        User user = SocialHelper.getUser(mActivity, Provider.GOOGLE);
        assertEquals("Nguyễn Văn An", user.name);
        assertEquals("an.nv@sv.uis.example", user.email);
        // The GOOGLE flow's picture URL carries a size query that the other flow's lacks.
        assertEquals(BASE + "/images/1610001.png?sz=100", user.picture);
        assertEquals("3600", user.expiresIn);
        assertTrue(SocialHelper.isLoggedIn(mActivity));

        share(Provider.GOOGLE, true);

        SocialHelper.logout(mActivity);
        assertFalse(SocialHelper.isLoggedIn(mActivity, Provider.GOOGLE));
        // Logout also clears the provider's cookies, so a later dialog browse would start signed
        // out.
        assertNull(CookieManager.getInstance().getCookie(BASE + "/social/google/share"));
    }

    @Test
    public void sharingWhileLoggedOutSignsInFirstThenPosts() throws Exception {
        // Sharing while logged out first walks through the sign-in pages, then posts, and leaves
        // the user stored.
        share(Provider.FACEBOOK, true);
        assertEquals("an.nv@sv.uis.example", SocialHelper.getUser(mActivity, Provider.FACEBOOK).email);
    }
}
