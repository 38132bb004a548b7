package dn.library.news.media;

/**
 * One selectable stream of a video: a display name and its media URL.
 */
public interface IQuality {

    /**
     *
     * @return Example 360p, 480p ...
     */
    String getName();

    /**
     *
     * @return Url ...
     */
    String getMediaUrl();
}
