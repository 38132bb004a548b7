/*
 * Drives the full-screen gallery activity and the embeddable gallery view under Robolectric,
 * against a local image server. Each activity test builds the gallery from an Intent of extras and
 * finds the first page the pager has built. It waits for that page's image to decode, then checks
 * the title, counter and caption views and how taps on the image toggle them. setUp starts the
 * server and initializes DNUtility on a plain activity before any gallery exists, and tearDown
 * stops the server after each test.
 */
package dn.library.news.page;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import support.ImageServer;
import dn.library.news.R;
import dn.library.news.adapter.GalleryAdapter;
import dn.library.news.model.IPhoto;
import dn.library.news.model.NPhoto;
import dn.library.news.view.GalleryView;
import dn.library.utility.DNUtility;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: the full-screen ActivityGallery and the embeddable GalleryView with GalleryAdapter. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /** A caller's photo with a caption and a share link. */
    static class Photo implements IPhoto, Parcelable {
        /**
         * Both values are fixed at construction, and the share link adds a fragment to url, so the
         * tests can tell a shared link from the thumbnail URL.
         */
        final String url, caption;

        Photo(String url, String caption) {
            this.url = url;
            this.caption = caption;
        }

        public String getThumbnailUrl() { return url; }
        public String getShareUrl() { return url + "#share"; }
        public String getContent() { return caption; }
        public int describeContents() { return 0; }
        /**
         * Both strings go into the parcel as one array, url first and caption second.
         */
        public void writeToParcel(Parcel dest, int flags) { dest.writeStringArray(new String[]{url, caption}); }
    }

    private ImageServer images;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The 12 passed here is the source width that the image views later report once a page has
        // decoded.
        images = new ImageServer(12, 8);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DNUtility.initialize(activity, "news-test");
    }

    @After
    public void tearDown() {
        images.stop();
    }

    private static ActivityGallery open(Intent intent) {
        // setup() takes the activity through create, start and resume with these extras, so its
        // views exist when this returns.
        return Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
    }

    /** The image of the first page the pager with this id has built. */
    private static SubsamplingScaleImageView image(View root, int pager) {
        // Child 0 is the first page view the pager attached, and the cell image is looked up by id
        // inside it.
        return (SubsamplingScaleImageView) ((ViewPager) root.findViewById(pager)).getChildAt(0).findViewById(R.id.dn_gallery_cell_image_view);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void galleryShowsThePhotosWithCounterCaptionAndTitleAndTapsShareAndClose() {
        // Position 2 with three photos; the tests expect the one with an empty URL to be dropped,
        // leaving two, so the counter reads 2/2 and the caption is the third photo's.
        ActivityGallery gallery = open(new Intent().putExtra(ActivityGallery.GALLERY_TITLE, "Album").putExtra(ActivityGallery.GALLERY_POSITION, 2)
                .putExtra(ActivityGallery.GALLERY_DATA, new Parcelable[]{new Photo(images.url("1.png"), "first"),
                        new Photo("", "dropped"), new Photo(images.url("3.png"), "third")}));
        View root = gallery.getWindow().getDecorView();
        final SubsamplingScaleImageView image = image(root, R.id.dn_gallery_view_pager);
        // The image arrives from the server asynchronously, so the checks wait until its decoded
        // source width matches the served one.
        Wait.until(() -> image.getSWidth() == 12);

        assertEquals("Album", text(root, R.id.dn_gallery_title_view));
        assertEquals("2/2", text(root, R.id.dn_gallery_number_view));
        assertEquals("third", text(root, R.id.dn_gallery_content_view));
        // The first tap hides the toolbar and the caption area, and the second tap brings the
        // caption back.
        image.performClick();
        assertEquals(View.GONE, shown(root, R.id.dn_gallery_toolbar));
        assertEquals(View.GONE, shown(root, R.id.dn_gallery_scroll_view));
        image.performClick();
        assertEquals(View.VISIBLE, shown(root, R.id.dn_gallery_scroll_view));

        root.findViewById(R.id.dn_gallery_share_button).performClick();
        // The started intent wraps the real share intent in EXTRA_INTENT, and its text is the
        // share URL of the photo being shown.
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(images.url("3.png") + "#share", share.getStringExtra(Intent.EXTRA_TEXT));
        root.findViewById(R.id.dn_gallery_close_button).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void onlyImageGalleryHidesToolbarAndCaptionAndTapsDoNotBringThemBack() {
        // With GALLERY_ONLY_IMAGE set, the toolbar, caption and counter stay hidden even after a
        // tap on the image.
        View root = open(new Intent().putExtra(ActivityGallery.GALLERY_ONLY_IMAGE, true)
                .putExtra(ActivityGallery.GALLERY_DATA, new Parcelable[]{new NPhoto(images.url("only.png"))})).getWindow().getDecorView();

        image(root, R.id.dn_gallery_view_pager).performClick();
        assertEquals(View.GONE, shown(root, R.id.dn_gallery_toolbar));
        assertEquals(View.GONE, shown(root, R.id.dn_gallery_scroll_view));
        assertEquals(View.GONE, shown(root, R.id.dn_gallery_number_view));
    }

    @Test
    public void failedDownloadShowsThePlaceHolderAndATapOnItTriesAgain() {
        // Nothing listens on port 1 of the loopback address, so the download fails and the cell
        // shows its place holder instead of the progress view.
        View root = open(new Intent().putExtra(ActivityGallery.GALLERY_DATA, new Parcelable[]{new NPhoto("http://127.0.0.1:1/gone.png")}))
                .getWindow().getDecorView();
        final View placeHolder = root.findViewById(R.id.dn_gallery_cell_place_holder);
        Wait.until(() -> placeHolder.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shown(root, R.id.dn_gallery_cell_progress_view));

        // A tap on the place holder starts another download, which shows the progress view at
        // once; the same failure then brings the place holder back.
        placeHolder.performClick();
        assertEquals(View.VISIBLE, shown(root, R.id.dn_gallery_cell_progress_view));
        Wait.until(() -> placeHolder.getVisibility() == View.VISIBLE);
    }

    @Test
    public void galleryViewShowsTheAdaptersPhotosAndATapTogglesFullScreen() {
        GalleryView view = new GalleryView(activity);
        activity.setContentView(view);
        // The view is attached to the activity and initialized before an adapter is set.
        view.initialize();
        // Start position 1 of three photos, so the counter reads 2/3 and the caption and share URL
        // belong to the second photo.
        view.setAdapter(new GalleryAdapter(activity, 0, new ArrayList<IPhoto>(Arrays.asList(new Photo(images.url("a.png"), "one"),
                new Photo(images.url("b.png"), "two"), new Photo(images.url("c.png"), "three")))), 1);
        // Runs pending main-looper work so the pager lays out its pages and the counter and
        // caption are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2/3", text(view, R.id.dn_gallery_number_view));
        assertEquals("two", text(view, R.id.dn_gallery_content_view));
        assertEquals(images.url("b.png") + "#share", view.getShareUrl());
        final SubsamplingScaleImageView image = image(view, R.id.dn_gallery_view);
        Wait.until(() -> image.getSWidth() == 12);
        // In the embedded view, a tap switches to full screen, which hides the counter and the
        // caption.
        image.performClick();
        assertTrue(view.isFullScreen());
        assertEquals(View.GONE, shown(view, R.id.dn_gallery_number_view));
        assertEquals(View.GONE, shown(view, R.id.dn_gallery_scroll_view));
    }
}
