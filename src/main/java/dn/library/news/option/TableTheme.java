/*
 * Table styles: normal, near-gray, or bordered.
 */
package dn.library.news.option;

public enum TableTheme {

    NORMAL,
    NEAR_GRAY,
    BORDER
}
