package dn.library.news.model;

import android.app.Activity;

import dn.library.news.ILinkListener;
import dn.library.news.control.NativeControl;
import dn.library.news.option.ViewDisplayType;

import java.util.ArrayList;

/**
 * Full article record: display and share URLs, display type, link handling and native controls.
 * getNativeControls needs an Activity to create them.
 */
public interface IArticleDetail {

    /**
     *
     * @return Id
     */
    int getId();

    /**
     *
     * @return Title ...
     */
    String getTitle();

    /**
     *
     * @return Index page url ...
     */
    String getDisplayUrl();

    /**
     *
     * @return Url ...
     */
    String getShareUrl();

    /**
     *
     * @return Type ...
     */
    ViewDisplayType getDisplayType();

    /**
     *
     * @return Link listener ...
     */
    ILinkListener getLinkListener();

    /**
     *
     * @param mActivity Link Activity ...
     * @return NativeControls ...
     */
    ArrayList<NativeControl> getNativeControls(Activity mActivity);
}
