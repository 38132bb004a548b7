/*
 * Parcelable photo that holds a single thumbnail string. getThumbnailUrl passes it through
 * ActivityGallery.getOriginalImageSize, so callers get the stored value with the configured
 * removal patterns applied. The share URL and content are always empty strings. The parcel form is
 * a one-element string array, written by writeToParcel and read back by the Parcel constructor.
 */
package dn.library.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import dn.library.news.page.ActivityGallery;

public class NPhoto implements IPhoto, Parcelable {

    private String thumbnail;

    public NPhoto(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String getThumbnailUrl() {
        return ActivityGallery.getOriginalImageSize(thumbnail);
    }

    @Override
    public String getShareUrl() {
        return "";
    }

    @Override
    public String getContent() {
        return "";
    }

    /* Parcelable */
    public static final Creator CREATOR = new Creator() {
        @Override
        public NPhoto createFromParcel(Parcel in) {
            return new NPhoto(in);
        }

        @Override
        public NPhoto[] newArray(int size) {
            return new NPhoto[size];
        }
    };

    /**
     * Reads the one-element array that writeToParcel writes, so both sides must keep the same
     * length and order.
     */
    public NPhoto(Parcel in) {
        final String[] data = new String[1];
        in.readStringArray(data);
        thumbnail = data[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {
                thumbnail,
        });
    }
}
