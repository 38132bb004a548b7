package dn.library.news.model;

/**
 * Gallery item. ActivityGallery drops items whose thumbnail URL is null or empty.
 */
public interface IPhoto {

    /**
     *
     * @return Thumbnail url ...
     */
    String getThumbnailUrl();

    /**
     *
     * @return Url ...
     */
    String getShareUrl();

    /**
     *
     * @return Content ...
     */
    String getContent();
}
