package dn.library.utility.model;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;

/**
 * One tab of a TabControl: its title, its icon and the fragment shown while it is selected.
 */
public class TabHolder {

    private String mTitle;
    private int mResource;
    private Fragment mFragment;

    public TabHolder(String title, @DrawableRes int resource, Fragment fragment) {
        mTitle = title;
        mResource = resource;
        mFragment = fragment;
    }

    public String getTitle() {
        return mTitle;
    }

    @DrawableRes
    public int getResource() {
        return mResource;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
