/*
 * Robolectric tests of article pages in a NativeSwipeView, of ArticleManager's one-at-a-time
 * queue, and of where a CategoryManager Holder gets its action. The action field stands in for the
 * caller: every Runnable it builds logs its request, caches the article in the shared manager the
 * first time an id appears, and loads it into the page. A load, unlike a refresh, also calls
 * manager.next(). The queue test shows that a submitted action waits until next() is called, so
 * without that call only the first page would load.
 */
package dn.library.news;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dn.library.news.adapter.NativeSwipeAdapter;
import dn.library.news.model.IArticle;
import dn.library.news.model.RequestAction;
import dn.library.news.option.ViewDisplayType;
import dn.library.news.view.NativeSwipeView;
import dn.library.news.view.NativeView;
import dn.library.utility.DNUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: swipe pages (NativeSwipeView, NativeSwipeAdapter, FragmentNativeDetail, ArticleManager, RequestAction) and CategoryManager. */
@RunWith(RobolectricTestRunner.class)
public class SwipePagesTest {
    private AppCompatActivity activity;
    private final ArticleManager manager = new ArticleManager();
    private final List<String> requests = new ArrayList<>();

    /** The caller's action: builds the article once, keeps it in the manager, loads it into its page and frees the queue. */
    private final RequestAction action = new RequestAction() {
        @Override
        public Runnable request(final int id, final NativeView view, final boolean addToHistory) {
            return () -> {
                // addToHistory separates page loads from pull-to-refresh reloads in the log the
                // tests compare.
                requests.add(addToHistory ? "load " + id : "refresh " + id);
                // The manager keeps an article once built, so a rebuilt page reuses the same
                // object.
                if (!manager.contains(id))
                    manager.put(id, Articles.of(id, "<p>Article " + id + "</p>", ViewDisplayType.NATIVE, null));
                view.load(manager.get(id), addToHistory);
                view.hideRefresh();
                if (addToHistory)
                    manager.next();
            };
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DNUtility.initialize(activity, "news-test");
        DNNews.initialize(activity);
    }

    /**
     * A minimal summary; only the id matters to the pages, and the category is fixed at 1.
     */
    private static IArticle summary(final int id) {
        return new IArticle() {
            public int getId() { return id; }
            public String getTitle() { return "Article " + id; }
            public String getSummary() { return ""; }
            public int getCategoryId() { return 1; }
            public String getCategoryName() { return "News"; }
        };
    }

    /** The page that shows article id. */
    private NativeView page(int id) {
        // Fragments whose view is not created yet are skipped; with no page for id, the method
        // returns null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.getView() != null && ((NativeView) fragment.getView()).getArticleId() == id)
                return (NativeView) fragment.getView();
        return null;
    }

    private String shown(int id) {
        // The text in the first list child's container is the paragraph of that article.
        RecyclerView list = (RecyclerView) page(id).findViewById(dn.library.utility.R.id.dn_cv_recycler_view);
        return ((TextView) list.getChildAt(0).findViewById(R.id.dn_container)).getText().toString();
    }

    @Test
    public void eachPageLoadsItsArticleThroughTheCallersActionAndPullToRefreshReloadsIt() throws Exception {
        NativeSwipeView swipe = new NativeSwipeView(activity);
        activity.setContentView(swipe);
        swipe.getViewPager().setAdapter(new NativeSwipeAdapter(activity, new IArticle[]{summary(1), summary(2), summary(3)}, manager, action));
        // After idling, pages 1 and 2 exist, since ViewPager also builds the page next to the
        // current one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Article 1", shown(1));
        assertEquals("Article 2", shown(2));
        // The page put its progress overlay up; the action, as the README says, takes it down.
        assertTrue(Screens.all(page(1), ProgressBar.class).isEmpty());

        // At position 2, page 0 falls outside the one-page offscreen window. Returning to it
        // rebuilds it, which gives the second "load 1" in the log.
        swipe.getViewPager().setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Article 3", shown(3));
        swipe.getViewPager().setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Article 1", shown(1));

        // The pull gesture ends in the refresh layout's listener, which is read here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page(1).findViewById(dn.library.utility.R.id.dn_cv_refresh_view))).onRefresh();
        assertEquals(Arrays.asList("load 1", "load 2", "load 3", "load 1", "refresh 1"), requests);
    }

    @Test
    public void articleManagerRunsOneActionAtATimeAndRejectsTheIdThatIsRunning() {
        final List<Integer> ran = new ArrayList<>();
        // The first submit runs at once because nothing is running.
        manager.submit(new ArticleManager.SubmitHolder(1, () -> ran.add(1)));
        // Same id as the running action, so it is rejected; -1 never appears, even after later
        // next() calls.
        manager.submit(new ArticleManager.SubmitHolder(1, () -> ran.add(-1)));
        // Id 2 waits in the queue until next() frees it.
        manager.submit(new ArticleManager.SubmitHolder(2, () -> ran.add(2)));
        assertEquals(Arrays.asList(1), ran);

        manager.next();
        assertEquals(Arrays.asList(1, 2), ran);
        manager.next();
        // After the second next() nothing is running, so id 1 is accepted again.
        manager.submit(new ArticleManager.SubmitHolder(1, () -> ran.add(1)));
        assertEquals(Arrays.asList(1, 2, 1), ran);
    }

    @Test
    public void categoryHolderActionComesFromTheRequestSetOnItsManager() {
        final List<Integer> ran = new ArrayList<>();
        CategoryManager categories = new CategoryManager(new ArrayList<CategoryManager.Holder>(), 1000);
        // The request turns a category id into the Runnable that a Holder hands out.
        categories.setRequest(categoryId -> () -> ran.add(categoryId));

        // Holder is an inner class, so it is made through the categories instance; the Runnable
        // then carries the holder's id, 7.
        categories.new Holder(7, null).getAction().run();
        assertEquals(Arrays.asList(7), ran);
    }
}
