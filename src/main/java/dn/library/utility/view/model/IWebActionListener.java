/*
 * Callbacks for web page loading: a URL request, start, finish and error.
 */
package dn.library.utility.view.model;

public interface IWebActionListener {
    boolean onLoadingUrl(String url);
    void onStarted(String url);
    void onFinished(String url);
    void onError();
}
