/*
 * Shows one article, picked by an int id in the fragment arguments, inside a NativeView.
 * onCreateView links the view's progress callbacks to a ProgressView, prepares the view when the
 * shared ArticleManager from NativeSwipeAdapter does not yet hold the article, and submits a load
 * request to that manager. updateSize, cleanMedia and release pass through to the NativeView, so
 * they rely on onCreateView having set it first.
 */
package dn.library.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dn.library.news.ArticleManager;
import dn.library.news.DNNews;
import dn.library.news.R;
import dn.library.news.adapter.NativeSwipeAdapter;
import dn.library.news.view.NativeView;
import dn.library.utility.DNUtility;
import dn.library.utility.view.ProgressView;
import dn.library.utility.view.model.IProgressListener;

public class FragmentNativeDetail extends Fragment {

    public static final String NATIVE_DETAIL_KEY = "dn.library.news.fragment.FragmentNativeDetail";

    private NativeView mNativeView;

    /**
     * Stores the id under "articleId", the same key onCreateView reads back.
     */
    public static FragmentNativeDetail newInstance(int articleId) {
        FragmentNativeDetail fragment = new FragmentNativeDetail();
        Bundle args = new Bundle();
        args.putInt("articleId", articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void updateSize() {
        mNativeView.updateSize();
    }

    public void cleanMedia() {
        mNativeView.cleanMedia();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_native_detail, container, false);
        try {
            // Without newInstance the arguments are null; the catch below then returns the
            // inflated view with no setup.
            int articleId = getArguments().getInt("articleId");

            mNativeView = (NativeView) rootView.findViewById(R.id.nativeView);
            final ProgressView progressView = new ProgressView(getActivity(), R.id.dn_cv_collection);
            mNativeView.setProgressListener(new IProgressListener() {
                @Override
                public void show() {
                    progressView.show(mNativeView);
                }

                @Override
                public void hide() {
                    progressView.hide();
                }
            });

            // prepare runs only when the manager does not yet hold this article.
            if (!NativeSwipeAdapter.getArticleManager().contains(articleId))
                mNativeView.prepare();

            mNativeView.setArticleId(articleId);
            // Tablets get 20dp side padding in landscape and 10dp in portrait; other devices keep
            // the layout's padding.
            if (DNUtility.isTablet()) {
                if (DNUtility.isLandscape(rootView.getContext())) {
                    mNativeView.setPadding(DNUtility.dpToPixel(20), 0, DNUtility.dpToPixel(20), 0);
                } else {
                    mNativeView.setPadding(DNUtility.dpToPixel(10), 0, DNUtility.dpToPixel(10), 0);
                }
            }

            mNativeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reads the id from the view and runs the request at once
                    // instead of going through the manager.
                    NativeSwipeAdapter.getRequestAction().request(mNativeView.getArticleId(), mNativeView, false).run();
                }
            });
            // The first load is handed to the manager rather than run here.
            NativeSwipeAdapter.getArticleManager().submit(new ArticleManager.SubmitHolder(articleId, NativeSwipeAdapter.getRequestAction().request(articleId, mNativeView)));
        } catch (Exception e) { e.printStackTrace(); }
        return rootView;
    }

    public void release() {
        try {
            mNativeView.release();
            mNativeView.clearHistories();
            // Clears the DNNews cache after the view lets go of its content, then asks for garbage
            // collection.
            DNNews.getInstance().clearCache();
            System.gc();
            Runtime.getRuntime().gc();
            Runtime.getRuntime().freeMemory();
        } catch (Exception e) { e.printStackTrace(); }
    }
}
