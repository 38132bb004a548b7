/*
 * Table layouts: text only, an image on top, or an image at left.
 */
package dn.library.news.option;

public enum TableType  {

    TEXT,
    HAS_IMAGE_TOP,
    HAS_IMAGE_LEFT
}
