package dn.library.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import dn.library.utility.cache.CacheManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Shared helpers of the library. initialize() must run once, from the first activity, before the
 * cache, the density or the tablet flag are used.
 */
public final class DNUtility
{
    private static final String TAG = "DNUtility";
    private static final int HTTP_TIMEOUT = 15000;

    private static Context mContext;
    private static String mRootDir;
    private static float mDensity;
    private static boolean mIsTablet;

    ///
    // Setup
    ///

    /**
     * Keeps the application context, the screen density, the tablet flag and the root folder
     * name, then prepares the file cache under that folder.
     */
    public static void initialize(Activity activity, String rootDirName)
    {
        mContext = activity.getApplicationContext();
        mRootDir = rootDirName;
        mDensity = activity.getResources().getDisplayMetrics().density;
        // Large and extra large screens count as tablets.
        mIsTablet = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        CacheManager.initialize(mContext);
    }

    /**
     * Name of the app folder on external storage, null before initialize().
     */
    public static String getRootDir()
    {
        return mRootDir;
    }

    ///
    // Text
    ///

    /**
     * Lower-case hex MD5 of the text, 32 characters, usable as a file name. Null gives null.
     */
    public static String toMD5(String text)
    {
        if(text == null) return null;

        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for(byte b : digest)
                builder.append(String.format("%02x", b & 0xff));

            return builder.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static void logError(String message)
    {
        // Log refuses a null message, so it is written as "null".
        Log.e(TAG, String.valueOf(message));
    }

    public static void logInfo(String message)
    {
        Log.i(TAG, String.valueOf(message));
    }

    ///
    // Messages
    ///

    /**
     * Safe from any thread: off the main thread the toast is posted to the main looper.
     */
    public static void showToast(final Context context, final String message)
    {
        Runnable action = new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };

        if(Looper.myLooper() == Looper.getMainLooper())
            action.run();
        else
            new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * A message dialog with one button, shown on the activity's UI thread.
     */
    public static void showMessage(final Activity activity, final String message)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new MaterialDialog.Builder(activity)
                        .content(message)
                        .theme(Theme.LIGHT)
                        .positiveText("OK")
                        .show();
            }
        });
    }

    ///
    // Network
    ///

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();

        return info != null && info.isConnected();
    }

    /**
     * Type name of the active network, e.g. "WIFI" or "MOBILE"; "NONE" without one and
     * "UNKNOWN" when it cannot be read.
     */
    public static String getNetworkType(Context context)
    {
        try
        {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();

            return (info != null && info.isConnected()) ? info.getTypeName() : "NONE";
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "UNKNOWN";
    }

    /**
     * Body of a GET response as UTF-8 text. Error statuses throw.
     */
    public static String stringFromHttpGet(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(HTTP_TIMEOUT);
            connection.setReadTimeout(HTTP_TIMEOUT);

            return readText(connection.getInputStream());
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * Posts the form body (already encoded, "a=1&b=2") and returns the response as UTF-8 text.
     * Error statuses throw.
     */
    public static String stringFromHttpPost(String url, String formBody) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(HTTP_TIMEOUT);
            connection.setReadTimeout(HTTP_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStream output = connection.getOutputStream();
            output.write((formBody == null ? "" : formBody).getBytes("UTF-8"));
            output.close();

            return readText(connection.getInputStream());
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static String readText(InputStream input) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        try
        {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            int n;
            while((n = reader.read(buffer)) != -1)
                builder.append(buffer, 0, n);

            return builder.toString();
        }
        finally
        {
            reader.close();
        }
    }

    ///
    // Screen
    ///

    public static boolean isTablet()
    {
        return mIsTablet;
    }

    public static boolean isLandscape(Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Converts a size in dp to pixels, e.g. 10 at density 2.0 gives 20. Before initialize() the
     * system density is used.
     */
    public static int dpToPixel(int dp)
    {
        float density = mDensity > 0 ? mDensity : Resources.getSystem().getDisplayMetrics().density;

        return Math.round(dp * density);
    }

    /**
     * The theme's colorAccent; dark grey when the theme has none.
     */
    public static int getAccentColor(Context context)
    {
        TypedArray array = context.obtainStyledAttributes(new int[] { R.attr.colorAccent });
        int color = array.getColor(0, Color.DKGRAY);
        array.recycle();

        return color;
    }

    public static int getStatusBarHeight(Context context)
    {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context)
    {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * Size in pixels of a framework dimension, 0 when the platform has none.
     */
    private static int getSystemDimension(Context context, String name)
    {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");

        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    ///
    // App
    ///

    /**
     * versionName from the manifest, "" when it cannot be read.
     */
    public static String getAppVersion(Context context)
    {
        try
        {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Offers the text to the apps that accept plain text.
     */
    public static void share(Context context, String text)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        context.startActivity(Intent.createChooser(intent, "Chia sẻ"));
    }

    public static void openBrowser(Context context, String url)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
