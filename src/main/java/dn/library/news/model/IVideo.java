package dn.library.news.model;

import dn.library.news.media.IQuality;

import java.util.ArrayList;

/**
 * Video with a default media URL, plus one URL per quality from getQualities.
 */
public interface IVideo {

    /**
     *
     * @return Title ...
     */
    String getTitle();

    /**
     *
     * @return SubTitle ...
     */
    String getSubTitle();

    /**
     *
     * @return Qualities ...
     */
    ArrayList<IQuality> getQualities();

    /**
     *
     * @return Description ...
     */
    String getDescription();

    /**
     *
     * @return Default media url ...
     */
    String getMediaUrl();
}
