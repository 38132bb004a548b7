/*
 * Robolectric tests that turn article HTML into native controls and check the views those controls
 * produce, both directly through NativeHelper and inside a NativeView shown as the activity's
 * content. setUp builds a resumed activity, initializes DNUtility and DNNews against it, and
 * starts a local ImageServer that tearDown stops after each test. Tests that load into a
 * NativeView idle the main looper before reading views, so work queued there has run. They then
 * read the view's RecyclerView, where each child is one control. Any link a test taps ends in the
 * listener built by article(), which appends the path to links, so assertions compare URLs in tap
 * order.
 */
package dn.library.news;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import dn.library.news.control.HyperLink;
import dn.library.news.control.NativeControl;
import dn.library.news.control.NativeFrame;
import dn.library.news.control.NativeImage;
import dn.library.news.control.NativeTable;
import dn.library.news.control.NativeText;
import dn.library.news.model.IArticleDetail;
import dn.library.news.model.IPhoto;
import dn.library.news.option.ViewDisplayType;
import dn.library.news.page.ActivityGallery;
import dn.library.news.view.NativeView;
import dn.library.utility.DNUtility;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import support.ImageServer;
import support.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: DNNews setup, article HTML to native controls, NativeView and its history button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NativeRenderingTest {
    /**
     * The single %s takes the image source. The result has four blocks in order: a paragraph with
     * bold and a link, a table, an image and an iframe. In the table, A spans two rows, so the
     * table has three cells, and Cell C spans two columns.
     */
    static final String ARTICLE = "<p>Hello <b>bold</b> and <a href=\"http://127.0.0.1/news/2\">the next</a>.</p>"
            + "<table><tr><td rowspan=\"2\">A</td><td><a href=\"http://127.0.0.1/b\">Cell B</a></td></tr>"
            + "<tr><td colspan=\"2\">Cell C</td></tr></table>"
            + "<img src=\"%s\"/><iframe src=\"http://127.0.0.1/embed/1\"></iframe>";

    private AppCompatActivity activity;
    private ImageServer images;
    /**
     * Collects each path the article listener receives, in call order; JUnit makes a new test
     * instance per test, so the list starts empty each time.
     */
    private final List<String> links = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // setup() carries the activity through create, start and resume, so content views set
        // later are attached and laid out.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DNUtility.initialize(activity, "news-test");
        DNNews.initialize(activity);
        // The image test waits for a bitmap width of 12, which matches the first argument here.
        images = new ImageServer(12, 8);
    }

    @After
    public void tearDown() {
        // Stopping the server after every test lets the next setUp start its own.
        images.stop();
    }

    private IArticleDetail article(int id, String html) {
        // The listener ignores the view argument and records only the link path.
        return Articles.of(id, html, ViewDisplayType.NATIVE, (view, path) -> links.add(path));
    }

    private NativeView shownView() {
        // Setting the view as content gives it a layout pass, so its RecyclerView creates the
        // child views the tests read.
        NativeView view = new NativeView(activity);
        activity.setContentView(view);
        return view;
    }

    private static RecyclerView list(NativeView view) {
        // The recycler id belongs to the utility library's R, not to this package's.
        return (RecyclerView) view.findViewById(dn.library.utility.R.id.dn_cv_recycler_view);
    }

    private static TextView text(View view) {
        // Every control keeps its content in a view with id dn_container; for text controls that
        // view is a TextView.
        return (TextView) view.findViewById(R.id.dn_container);
    }

    /**
     * Fires onClick on every HyperLink span whose text equals linkText, so a duplicate fires twice
     * and no match fires nothing, leaving links unchanged.
     */
    private static void click(TextView text, String linkText) {
        Spanned spanned = (Spanned) text.getText();
        for (HyperLink link : spanned.getSpans(0, spanned.length(), HyperLink.class))
            if (link.getText().equals(linkText))
                link.onClick(text);
    }

    private static GridLayout.LayoutParams cell(GridLayout grid, int index) {
        return (GridLayout.LayoutParams) grid.getChildAt(index).getLayoutParams();
    }

    @Test
    public void articleIsShownAsNativeControlsAndItsLinksReachTheArticleListener() {
        NativeView view = shownView();
        view.load(article(1, String.format(ARTICLE, images.url("a.png"))));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = list(view);
        // One child per block of ARTICLE: text, table, image and frame.
        assertEquals(4, list.getChildCount());
        TextView paragraph = text(list.getChildAt(0));
        // Non-breaking spaces become plain ones and the ends are trimmed; the expected text keeps
        // a space between the link words and the full stop.
        assertEquals("Hello bold and the next .", paragraph.getText().toString().replace('\u00a0', ' ').trim());
        click(paragraph, "the next");
        GridLayout table = (GridLayout) list.getChildAt(1).findViewById(R.id.dn_container);
        // Child 1 of the grid is Cell B, because A, with its row span, is child 0.
        click(text(table.getChildAt(1)), "Cell B");
        assertEquals(Arrays.asList("http://127.0.0.1/news/2", "http://127.0.0.1/b"), links);
    }

    @Test
    public void webArticleIsShownAsOneFrameLoadingItsDisplayUrl() {
        NativeView view = shownView();
        // For a WEB article the second argument is the page URL itself, not HTML.
        view.load(Articles.of(9, "http://127.0.0.1/page/9", ViewDisplayType.WEB, (v, path) -> links.add(path)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list(view).getChildCount());
        WebView page = (WebView) list(view).getChildAt(0).findViewById(R.id.dn_container);
        assertEquals("http://127.0.0.1/page/9", shadowOf(page).getLastLoadedUrl());
        // Calling the client hook directly stands in for a navigation inside the page; the target
        // URL must reach the article listener rather than load.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/page/10");
        assertEquals(Arrays.asList("http://127.0.0.1/page/10"), links);
    }

    @Test
    public void htmlGivesTextWithBoldAndLinkATableWithSpansAnImageAndAFrame() {
        // Controls are built without a NativeView. A plain file path as the image source lets
        // getSource be compared exactly as written.
        ArrayList<NativeControl> controls = NativeHelper.getNativeControls(activity, String.format(ARTICLE, "/sdcard/a.png"));

        assertEquals(Arrays.asList(NativeText.class, NativeTable.class, NativeImage.class, NativeFrame.class),
                Arrays.asList(controls.get(0).getClass(), controls.get(1).getClass(), controls.get(2).getClass(), controls.get(3).getClass()));
        Spanned text = (Spanned) text(controls.get(0).getNative()).getText();
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals("bold", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        HyperLink link = text.getSpans(0, text.length(), HyperLink.class)[0];
        assertEquals("http://127.0.0.1/news/2", link.getUrl());
        assertEquals("the next", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

        GridLayout grid = (GridLayout) controls.get(1).getNative().findViewById(R.id.dn_container);
        // Two columns and three cells: A, Cell B and Cell C, in document order.
        assertEquals(2, grid.getColumnCount());
        assertEquals(3, grid.getChildCount());
        assertEquals("A", text(grid.getChildAt(0)).getText().toString());
        assertEquals("Cell C", text(grid.getChildAt(2)).getText().toString());
        // A's row spec covers two rows from an undefined start, with FILL alignment.
        assertEquals(GridLayout.spec(GridLayout.UNDEFINED, 2, GridLayout.FILL), cell(grid, 0).rowSpec);
        // Cell C spans two columns, so its width is twice that of the one-column Cell B.
        assertEquals(2 * cell(grid, 1).width, cell(grid, 2).width);

        assertEquals("/sdcard/a.png", controls.get(2).getSource());
        WebView frame = (WebView) controls.get(3).getNative().findViewById(R.id.dn_container);
        assertEquals("http://127.0.0.1/embed/1", shadowOf(frame).getLastLoadedUrl());

        // A coloured link stays a coloured link, in a paragraph and in a table cell, and its span
        // lies on its own words rather than on the same words earlier in the paragraph.
        String blue = NativeText.getXColorHyperlink("http://127.0.0.1/news/3", "thông báo", "#1E88E5", true);
        controls = NativeHelper.getNativeControls(activity, "<p>Nhắc lại: đọc thông báo trước, rồi bấm " + blue + ".</p>"
                + "<table><tr><td>" + blue + "</td></tr></table>");
        text = (Spanned) text(controls.get(0).getNative()).getText();
        link = text.getSpans(0, text.length(), HyperLink.class)[0];
        assertEquals("http://127.0.0.1/news/3", link.getUrl());
        // The link words also occur earlier in the paragraph, so lastIndexOf pins the span to
        // their second, linked occurrence.
        assertEquals(text.toString().lastIndexOf("thông báo"), text.getSpanStart(link));
        TextPaint paint = new TextPaint();
        // updateDrawState writes the link colour into the paint, which is then compared with the
        // parsed hex colour.
        link.updateDrawState(paint);
        assertEquals(Color.parseColor("#1E88E5"), paint.getColor());
        grid = (GridLayout) controls.get(1).getNative().findViewById(R.id.dn_container);
        Spanned cell = (Spanned) text(grid.getChildAt(0)).getText();
        assertEquals("http://127.0.0.1/news/3", cell.getSpans(0, cell.length(), HyperLink.class)[0].getUrl());

        // The text of a link that isn't http stays apart from the words around it, but not from a comma.
        controls = NativeHelper.getNativeControls(activity, "<p>Chọn <a href=\"/tin/5\">trang này</a>, rồi gửi thư tới "
                + "<a href=\"mailto:daotao@example.edu.vn\">phòng Đào tạo</a> nhé.</p>");
        // A relative link and a mailto link both keep a space on each side of their text, but no
        // space is put before the comma.
        assertEquals("Chọn trang này, rồi gửi thư tới phòng Đào tạo nhé.", text(controls.get(0).getNative()).getText().toString());

        // A table inside a container is a table too, and keeps its header cells.
        controls = NativeHelper.getNativeControls(activity, "<div><table><tr><th>H</th></tr><tr><td>A</td><td>B</td></tr></table></div>");
        assertEquals(NativeTable.class, controls.get(0).getClass());
        grid = (GridLayout) controls.get(0).getNative().findViewById(R.id.dn_container);
        assertEquals("H", text(grid.getChildAt(0)).getText().toString());
    }

    @Test
    public void protocolRelativeFrameLoadsWithASchemeAndStaysShownWhenOneOfItsResourcesFails() {
        // The iframe source starts with // and no scheme.
        NativeControl control = NativeHelper.getNativeControls(activity, "<iframe src=\"//127.0.0.1/embed/2\"></iframe>").get(0);
        WebView frame = (WebView) control.getNative().findViewById(R.id.dn_container);
        assertEquals("https://127.0.0.1/embed/2", shadowOf(frame).getLastLoadedUrl());

        // The proxy answers false to every call, so boolean queries such as isForMainFrame say the
        // failed request is not for the main frame.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(frame).getWebViewClient().onReceivedError(frame, image, null);
        // A failed resource of the frame's page must not hide the frame.
        assertEquals(View.VISIBLE, frame.getVisibility());
    }

    private static View image(NativeView view, int position) {
        // The dn_container view of the list child at the given position.
        return list(view).getChildAt(position).findViewById(R.id.dn_container);
    }

    @Test
    public void imageShowsItsDownloadAndATapOpensTheGalleryWhileAVideoImageTapGoesToTheLinkListener() {
        NativeView view = shownView();
        String url = images.url("photo.png");
        // Leaving an article before its image arrives recycles its placeholder, never the next one's.
        view.load(article(2, "<img src=\"" + url + "\"/>"));
        shadowOf(Looper.getMainLooper()).idle();
        // The second image's source starts with TAG_VIDEO_CENTER, which marks it as a video; a tap
        // must hand the URL after the tag to the link listener.
        view.load(article(1, "<img src=\"" + url + "\"/><img src=\"" + Defaults.TAG_VIDEO_CENTER + "http://127.0.0.1/clip.mp4\"/>"));
        shadowOf(Looper.getMainLooper()).idle();
        final ImageView picture = (ImageView) image(view, 0);
        assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
        // Advancing the looper clock by 60 ms lets delayed work run before polling for the
        // downloaded bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        Wait.until(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 12);

        View video = image(view, 1);
        // A down then an up at the same point form a tap on the video image.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(Arrays.asList("http://127.0.0.1/clip.mp4"), links);
        // The video tap opens no activity; only the listener hears it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        picture.performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), gallery.getComponent().getClassName());
        // The gallery opens in image-only mode, with the tapped image's URL as the first photo's
        // thumbnail.
        assertTrue(gallery.getBooleanExtra(ActivityGallery.GALLERY_ONLY_IMAGE, false));
        assertEquals(url, ((IPhoto) gallery.getParcelableArrayExtra(ActivityGallery.GALLERY_DATA)[0]).getThumbnailUrl());
    }

    @Test
    public void historyButtonGoesBackAndItsLongPressListsOlderArticles() {
        NativeView view = shownView();
        final List<String> changed = new ArrayList<>();
        view.setHistoryListener(detail -> changed.add(detail.getTitle()));
        View button = view.findViewById(R.id.historyButton);
        view.load(article(1, "<p>Article 1</p>"));
        // With one article loaded, the button's parent stays hidden because there is nothing to go
        // back to.
        assertEquals(View.GONE, ((View) button.getParent()).getVisibility());
        view.load(article(2, "<p>Article 2</p>"));
        view.load(article(3, "<p>Article 3</p>"));
        assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility());

        // A tap goes back one article, from 3 to 2.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Article 2", text(list(view).getChildAt(0)).getText().toString());

        // Article 3 is loaded again, so a long press has older articles to list.
        view.load(article(3, "<p>Article 3</p>"));
        button.performLongClick();
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        // The sheet lists two older articles, and the newest of them comes first, so item 1 is
        // Article 1 with a bullet prefix.
        assertEquals(2, sheet.getMenu().size());
        assertEquals("\u25CF Article 1", sheet.getMenu().getItem(1).getTitle().toString());
        GridView items = (GridView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Picking grid position 1 opens Article 1.
        items.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Article 1", text(list(view).getChildAt(0)).getText().toString());
        // The history listener heard both moves: the back tap to Article 2 and the sheet pick of
        // Article 1.
        assertEquals(Arrays.asList("Article 2", "Article 1"), changed);
        // Article 1 has no older article, so the button's parent is hidden again.
        assertEquals(View.GONE, ((View) button.getParent()).getVisibility());
    }

    @Test
    public void clearCacheEmptiesThePicassoMemoryCacheThatLocalImagesFill() throws Exception {
        File file = new File(activity.getCacheDir(), "local.png");
        // The server's PNG bytes are written to a local file, so the image loads from disk.
        Files.write(file.toPath(), images.png);
        NativeView view = shownView();
        view.load(article(1, "<img src=\"" + file.getAbsolutePath() + "\"/>"));
        // Polls until the image loader's memory cache holds at least one entry.
        Wait.until(() -> DNNews.getPicasso().getSnapshot().size > 0);

        DNNews.getInstance().clearCache();
        assertEquals(0, DNNews.getPicasso().getSnapshot().size);
    }

    @Test
    public void callerBuiltTableReadsOneCharacterCellsAsTextNotAsTheirSpan() {
        // The table is built from the library's own tags: cell 1 with a row span of 2, then a
        // column tag, cell x, a row tag, and cell y with a column span of 2.
        NativeTable table = new NativeTable(activity, Defaults.TAG_TABLE + "1" + NativeHelper.rowSpan(2) + Defaults.TAG_COLUMN
                + "x" + Defaults.TAG_ROW + "y" + NativeHelper.colSpan(2));
        GridLayout grid = (GridLayout) table.getNative().findViewById(R.id.dn_container);

        // The one-character cell keeps 1 as its text even though a span marker follows it.
        assertEquals("1", text(grid.getChildAt(0)).getText().toString());
        assertEquals(GridLayout.spec(GridLayout.UNDEFINED, 2, GridLayout.FILL), cell(grid, 0).rowSpec);
        assertEquals("y", text(grid.getChildAt(2)).getText().toString());
        // y spans two columns, so its width is twice that of x.
        assertEquals(2 * cell(grid, 1).width, cell(grid, 2).width);
    }
}
