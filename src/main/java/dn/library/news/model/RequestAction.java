/*
 * Builds a Runnable request for an article shown in a NativeView; the two-argument overload passes
 * addToHistory as true.
 */
package dn.library.news.model;

import dn.library.news.view.NativeView;

public class RequestAction {

    public Runnable request(int articleId, NativeView mView) {
        return request(articleId, mView, true);
    }

    public Runnable request(final int articleId, final NativeView mView, final boolean addToHistory) {
        return null;
    }
}
