/*
 * Notified with the article detail whenever the history changes.
 */
package dn.library.news.model;

public interface IHistoryListener {

    void onChanged(IArticleDetail mArticleDetail);
}
