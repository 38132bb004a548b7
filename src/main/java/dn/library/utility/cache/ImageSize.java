/*
 * Selects the decode target: LARGE uses mTargetSizeLarge, THUMBNAIL the smaller mTargetSize.
 */
package dn.library.utility.cache;

public enum ImageSize {
    THUMBNAIL,
    LARGE
}
