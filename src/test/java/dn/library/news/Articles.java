/*
 * Builds stub IArticleDetail objects for the news tests from an id, an html string, a display type
 * and a link listener.
 */
package dn.library.news;

import android.app.Activity;

import dn.library.news.control.NativeControl;
import dn.library.news.model.IArticleDetail;
import dn.library.news.option.ViewDisplayType;

import java.util.ArrayList;

/** A caller's article "Article id": its controls come from NativeHelper; as a WEB article, html is its display URL. */
final class Articles {
    private Articles() {
    }

    static IArticleDetail of(final int id, final String html, final ViewDisplayType type, final ILinkListener listener) {
        return new IArticleDetail() {
            public int getId() { return id; }
            public String getTitle() { return "Article " + id; }
            public String getDisplayUrl() { return html; }
            // No share URL is given, so the stub never offers one.
            public String getShareUrl() { return null; }
            public ViewDisplayType getDisplayType() { return type; }
            public ILinkListener getLinkListener() { return listener; }
            // NativeHelper is called again on each request with the same html, and the stub keeps
            // no controls of its own.
            public ArrayList<NativeControl> getNativeControls(Activity a) { return NativeHelper.getNativeControls(a, html); }
        };
    }
}
