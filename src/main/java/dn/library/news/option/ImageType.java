/*
 * Image decorations: plain, a video icon at left or centre, or a zoom icon.
 */
package dn.library.news.option;

public enum ImageType {

    DEFAULT,
    HAS_VIDEO_ICON_LEFT,
    HAS_VIDEO_ICON_CENTER,
    HAS_ZOOM_ICON
}
