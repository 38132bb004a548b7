/*
 * How an article is shown: native, web, or with in-page ads.
 */
package dn.library.news.option;

public enum ViewDisplayType {

    NATIVE,
    WEB,
    WITH_ADS_INPAGE
}
