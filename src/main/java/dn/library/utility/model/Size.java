package dn.library.utility.model;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * A width and height in pixels.
 */
public class Size {

    public float width;
    public float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Size of the activity's display area in pixels, e.g. 1080 x 1920 on a portrait phone.
     */
    public static Size getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
