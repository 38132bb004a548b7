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

import dn.library.news.ImageServer;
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
        final String url, caption;

        Photo(String url, String caption) {
            this.url = url;
            this.caption = caption;
        }

        public String getThumbnailUrl() { return url; }
        public String getShareUrl() { return url + "#share"; }
        public String getContent() { return caption; }
        public int describeContents() { return 0; }
        public void writeToParcel(Parcel dest, int flags) { dest.writeStringArray(new String[]{url, caption}); }
    }

    private ImageServer images;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        images = new ImageServer(12, 8);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DNUtility.initialize(activity, "news-test");
    }

    @After
    public void tearDown() {
        images.stop();
    }

    private static ActivityGallery open(Intent intent) {
        return Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
    }

    private static SubsamplingScaleImageView image(View page) {
        return (SubsamplingScaleImageView) page.findViewById(R.id.dn_gallery_cell_image_view);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryShowsThePhotosWithCounterCaptionAndTitleAndTapsShareAndClose() {
        Intent intent = new Intent().putExtra(ActivityGallery.GALLERY_TITLE, "Album")
                .putExtra(ActivityGallery.GALLERY_POSITION, 2)
                .putExtra(ActivityGallery.GALLERY_DATA, new Parcelable[]{new Photo(images.url("1.png"), "first"),
                        new Photo("", "dropped"), new Photo(images.url("3.png"), "third")});
        ActivityGallery gallery = open(intent);
        View root = gallery.findViewById(android.R.id.content);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.dn_gallery_view_pager);
        final SubsamplingScaleImageView image = image(pager.getChildAt(0));
        Wait.until(() -> image.getSWidth() == 12);

        assertEquals("Album", text(root, R.id.dn_gallery_title_view));
        assertEquals("2/2", text(root, R.id.dn_gallery_number_view));
        assertEquals("third", text(root, R.id.dn_gallery_content_view));
        image.performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.dn_gallery_toolbar).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.dn_gallery_scroll_view).getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.dn_gallery_scroll_view).getVisibility());

        gallery.findViewById(R.id.dn_gallery_share_button).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(images.url("3.png") + "#share", share.getStringExtra(Intent.EXTRA_TEXT));
        gallery.findViewById(R.id.dn_gallery_close_button).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void onlyImageGalleryHidesToolbarAndCaptionAndTapsDoNotBringThemBack() {
        Intent intent = new Intent().putExtra(ActivityGallery.GALLERY_ONLY_IMAGE, true)
                .putExtra(ActivityGallery.GALLERY_DATA, new Parcelable[]{new NPhoto(images.url("only.png"))});
        ActivityGallery gallery = open(intent);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.dn_gallery_view_pager);

        image(pager.getChildAt(0)).performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.dn_gallery_toolbar).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.dn_gallery_scroll_view).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.dn_gallery_number_view).getVisibility());
    }

    @Test
    public void failedDownloadShowsThePlaceHolderAndATapOnItTriesAgain() {
        Intent intent = new Intent().putExtra(ActivityGallery.GALLERY_DATA, new Parcelable[]{new NPhoto("http://127.0.0.1:1/gone.png")});
        ActivityGallery gallery = open(intent);
        final View page = ((ViewPager) gallery.findViewById(R.id.dn_gallery_view_pager)).getChildAt(0);
        final View placeHolder = page.findViewById(R.id.dn_gallery_cell_place_holder);
        Wait.until(() -> placeHolder.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.dn_gallery_cell_progress_view).getVisibility());

        placeHolder.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.dn_gallery_cell_progress_view).getVisibility());
        Wait.until(() -> placeHolder.getVisibility() == View.VISIBLE);
    }

    @Test
    public void galleryViewShowsTheAdaptersPhotosAndATapTogglesFullScreen() {
        GalleryView view = new GalleryView(activity);
        activity.setContentView(view);
        view.initialize();
        ArrayList<IPhoto> photos = new ArrayList<IPhoto>(Arrays.asList(new Photo(images.url("a.png"), "one"),
                new Photo(images.url("b.png"), "two"), new Photo(images.url("c.png"), "three")));
        view.setAdapter(new GalleryAdapter(activity, 0, photos), 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2/3", text(view, R.id.dn_gallery_number_view));
        assertEquals("two", text(view, R.id.dn_gallery_content_view));
        assertEquals(images.url("b.png") + "#share", view.getShareUrl());
        final SubsamplingScaleImageView image = image(((ViewPager) view.findViewById(R.id.dn_gallery_view)).getChildAt(0));
        Wait.until(() -> image.getSWidth() == 12);
        image.performClick();
        assertTrue(view.isFullScreen());
        assertEquals(View.GONE, view.findViewById(R.id.dn_gallery_number_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.dn_gallery_scroll_view).getVisibility());
    }
}
