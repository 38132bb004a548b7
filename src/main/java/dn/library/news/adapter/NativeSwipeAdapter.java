/*
 * Pages through an array of articles and creates a detail fragment for each position from that
 * article's id. The article manager and request action are kept in static fields so the fragments
 * can read them through the static getters. Each new adapter overwrites those fields. Construction
 * also releases the library-wide image downloader if one exists.
 */
package dn.library.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import dn.library.news.ArticleManager;
import dn.library.news.DNNews;
import dn.library.news.fragment.FragmentNativeDetail;
import dn.library.news.model.IArticle;
import dn.library.news.model.RequestAction;

public class NativeSwipeAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private IArticle[] dataRow;

    /**
     * These fields are static, so only the values from the most recently constructed adapter are
     * visible.
     */
    private static ArticleManager articleManager;
    private static RequestAction requestAction;

    public static ArticleManager getArticleManager() {
        return articleManager;
    }

    public static RequestAction getRequestAction() {
        return requestAction;
    }

    public NativeSwipeAdapter(AppCompatActivity activity, IArticle[] dataRow, ArticleManager articleManager, RequestAction requestAction) {
        super(activity.getSupportFragmentManager());
        this.fragmentManager = activity.getSupportFragmentManager();

        if (DNNews.getImageDownloader()!=null) DNNews.getImageDownloader().release();

        NativeSwipeAdapter.articleManager = articleManager;
        NativeSwipeAdapter.requestAction = requestAction;
        this.dataRow = dataRow;
    }

    @Override
    public  int  getCount() {
        return dataRow==null? 0: dataRow.length;
    }

    @Override
    public Fragment getItem(int pos) {
        return FragmentNativeDetail.newInstance(dataRow[pos].getId());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        FragmentNativeDetail fragment = (FragmentNativeDetail) object;
        // The fragment releases its own resources before the base class detaches it. It is then
        // removed from the manager outright, so it is not kept around to be reattached.
        fragment.release();

        super.destroyItem(container, position, object);

        fragmentManager.beginTransaction().remove(fragment).commit();
    }
}
