/*
 * Caches downloaded images, texts and data strings on external storage in folders under the root
 * named by DNUtility. Each file is named by the MD5 of its URL or key, and a running byte total is
 * kept in private SharedPreferences. initialize must run first: it records the four folder paths,
 * seeds the size at zero and creates the folders. Every method except getCacheSize reads STORE,
 * which stays null until initialize has run with a root directory. Image and text saves run on a
 * shared pool of ten threads, while data saves run on the caller's thread. Size updates lock on
 * the class, and clearCache empties the image and text folders and resets the total.
 */
package dn.library.utility.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import dn.library.utility.DNUtility;
import dn.library.utility.task.ITaskListener;
import dn.library.utility.task.Task;
import dn.library.utility.task.TaskType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cache Manager
 */
public final class CacheManager
{
    /**
     * Name of the preferences file that holds the folder paths and the size counter.
     */
    private static final String STORE_NAME = "_dn_app_cache_";
    private static final String KEY_DIR_ROOT = "key_dir_root";
    private static final String KEY_DIR_IMAGES = "key_dir_images";
    private static final String KEY_DIR_JSONS = "key_dir_jsons";
    private static final String KEY_DIR_DATA = "key_dir_data";
    /**
     * Running cache size in bytes. It grows when a new file is written and is set back to 0 by
     * clearCache.
     */
    private static final String KEY_SIZE = "key_size";
    /**
     * Shows megabytes with at most two decimals, e.g. 1.5 becomes "1.5" and 1.23456 becomes
     * "1.23".
     */
    private static final DecimalFormat CACHE_SIZE_FORMAT = new DecimalFormat("#.##");
    /**
     * saveImage and saveText share this pool, so at most ten of their saves run at once and
     * further ones wait in its queue.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(10); // Thread Pool

    /**
     * Stays null until initialize finds a root directory.
     */
    private static SharedPreferences STORE = null;

    public static void initialize(Context context)
    {
        // With no root directory set, nothing is stored or created and the cache stays
        // uninitialized.
        if(DNUtility.getRootDir() != null)
        {
            STORE = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);

            final String rootDirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + DNUtility.getRootDir();
            final String imageDirPath = rootDirPath + File.separator + "images";
            final String textDirPath = rootDirPath + File.separator + "texts";
            final String dataSetDirPath = rootDirPath + File.separator + "data";

            final SharedPreferences.Editor editor = STORE.edit();

            // Each path is written only if its key is absent, so later calls keep the first paths
            // even if the root name changes. The size is seeded with 0 only together with the root
            // path.
            if(!STORE.contains(KEY_DIR_ROOT))
            {
                editor.putString(KEY_DIR_ROOT, rootDirPath);
                editor.putLong(KEY_SIZE, 0);
                editor.commit();
            }
            if(!STORE.contains(KEY_DIR_IMAGES))
            {
                editor.putString(KEY_DIR_IMAGES, imageDirPath);
                editor.commit();
            }
            if(!STORE.contains(KEY_DIR_JSONS))
            {
                editor.putString(KEY_DIR_JSONS, textDirPath);
                editor.commit();
            }
            if(!STORE.contains(KEY_DIR_DATA))
            {
                editor.putString(KEY_DIR_DATA, dataSetDirPath);
                editor.commit();
            }

            // Create folder
            File rootDir = new File(rootDirPath);
            // mkdir creates a single level, so the root must exist before its three subfolders are
            // made.
            if(!rootDir.exists()) rootDir.mkdir();
            File imagesDir = new File(imageDirPath);
            if(!imagesDir.exists()) imagesDir.mkdir();
            File textDir = new File(textDirPath);
            if(!textDir.exists()) textDir.mkdir();
            File dataSetDir = new File(dataSetDirPath);
            if(!dataSetDir.exists()) dataSetDir.mkdir();
        }
    }

    public static void clearCache(final Activity activity, final Runnable afterAction)
    {
        // The editor is taken on the calling thread but committed in onFinished, after the files
        // are deleted.
        final SharedPreferences.Editor editor = STORE.edit();

        Task.runAsync(TaskType.NORMAL, activity, new ITaskListener()
        {
            @Override
            public void onRunning()
            {
                // Only the images and texts folders are emptied; data files stay, while onFinished
                // still sets the counter to 0.
                String[] path =
                        {
                                STORE.getString(KEY_DIR_IMAGES, ""),
                                STORE.getString(KEY_DIR_JSONS, "")
                        };

                for(int i = 0; i < path.length; i++)
                {
                    File dir = new File(path[i]);
                    if(dir.isDirectory())
                    {
                        // Deletes direct children only; File.delete does not recurse, so a
                        // non-empty subfolder stays.
                        String[] children = dir.list();
                        for(int j = 0; j < children.length; j++)
                            new File(dir, children[j]).delete();
                    }
                }
            }

            @Override
            public void onFinished()
            {
                editor.putLong(KEY_SIZE, 0);
                editor.commit();

                DNUtility.showMessage(activity, "Hoàn tất!");
                // The optional afterAction runs last, after the counter is reset and the message
                // is shown.
                if(afterAction != null) afterAction.run();
            }
        }, "Vui lòng chờ trong giây lát...");
    }

    /**
     * Overwrites the file at path and returns true, or logs the error and returns false on
     * IOException. The size grows only when the file did not exist before, and then by its new
     * length. For example, a new 2,048-byte file adds 2,048, and later overwriting it with 10
     * bytes adds nothing.
     */
    private static boolean writeTextIntoFile(final String text, final String path)
    {
        try
        {
            File file = new File(path);
            boolean exist = file.exists();
            FileWriter writer = new FileWriter(path, false);
            try
            {
                writer.write(text);
                writer.flush();
            }
            finally
            {
                writer.close();
            }
            file = new File(path);
            if(!exist)
            {
                // The counter is read, updated and written inside a lock on the class, so saves
                // running at once on the pool don't lose each other's increments.
                synchronized(CacheManager.class)
                {
                    long cacheSize = STORE.getLong(KEY_SIZE, 0);
                    cacheSize += file.length();
                    STORE.edit().putLong(KEY_SIZE, cacheSize).commit();
                }
            }

            return true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            DNUtility.logError(e.getMessage());
            DNUtility.logInfo(">>> Path: " + path);
        }
        return false;
    }

    /**
     * Decodes the file as UTF-8 in chunks of 1,024 chars into one string. It returns null on any
     * exception.
     */
    private static String readTextFromFile(File file)
    {
        try
        {
            InputStream is = new FileInputStream(file);
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try
            {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while((n = reader.read(buffer)) != -1)
                    writer.write(buffer, 0, n);
            }
            finally
            {
                // Closing the byte stream also ends the reader built on top of it.
                is.close();
            }
            return writer.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            DNUtility.logError(e.getMessage());
        }
        return null;
    }

    @SuppressLint("NewApi")
    private static int byteSizeOf(Bitmap bitmap)
    {
        // Uses the most exact size call the running SDK offers and falls back to row bytes times
        // height, e.g. 400 bytes per row × 300 rows = 120,000.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return bitmap.getAllocationByteCount();
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            return bitmap.getByteCount();

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static void saveImage(final Activity activity, final String imageUrl)
    {
        // The pool thread hands the download to Task.runAsync with ONLINE_ONLY. Errors thrown
        // inside onRunning are logged, not rethrown.
        EXECUTOR_SERVICE.submit(new Runnable()
        {
            @Override
            public void run()
            {
                Task.runAsync(TaskType.ONLINE_ONLY, activity, new ITaskListener()
                {
                    @Override
                    public void onRunning()
                    {
                        try
                        {
                            // The same path that getLocalPath builds, so getImageUrl finds the
                            // file once it is saved.
                            final String destPath = STORE.getString(KEY_DIR_IMAGES, "") + "/" + DNUtility.toMD5(imageUrl);
                            // Checked before downloading, so fetching an image that is already
                            // cached again doesn't add to the size.
                            final boolean exist = new File(destPath).exists();
                            URL url = new URL(imageUrl);
                            URLConnection conexion = url.openConnection();
                            conexion.connect();
                            int lenghtOfFile = conexion.getContentLength();
                            // A second stream is opened; the first connection only supplies the
                            // length. The image is written into a file of its own and takes the
                            // cache name only once complete; a failed download leaves nothing.
                            InputStream input = new BufferedInputStream(url.openStream());
                            // The temp file is made in the images folder itself, so the rename
                            // stays in one directory.
                            File part = File.createTempFile(DNUtility.toMD5(imageUrl), null, new File(destPath).getParentFile());
                            OutputStream output = new FileOutputStream(part);
                            byte data[] = new byte[1024];
                            int count;
                            try
                            {
                                while((count = input.read(data)) != -1)
                                    output.write(data, 0, count);
                                // Closed before the rename so every byte is written to the temp
                                // file; the close in finally covers the error path.
                                output.close();
                                part.renameTo(new File(destPath));
                            }
                            finally
                            {
                                output.close();
                                input.close();
                                // After a successful rename the temp name no longer exists, so
                                // this removes only a partial download.
                                part.delete();
                            }

                            synchronized(CacheManager.class)
                            {
                                long cacheSize = STORE.getLong(KEY_SIZE, 0);
                                // Adds the server-reported length only for a new file, as text files do.
                                if(!exist) cacheSize += lenghtOfFile;
                                STORE.edit().putLong(KEY_SIZE, cacheSize).commit();
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            DNUtility.logError(e.getMessage());
                        }
                    }

                    @Override
                    public void onFinished()
                    {

                    }
                });
            }
        });
    }

    /**
     * Returns the cached file path when the image is on disk, otherwise the original URL for a
     * remote load.
     */
    public static String getImageUrl(final String imageUrl)
    {
        final String localPath = getLocalPath(imageUrl);
        File file = new File(localPath);

        return file.exists() ? localPath : imageUrl;
    }

    /**
     * Builds the expected path whether or not the file exists; if building it throws, the URL
     * itself is returned.
     */
    public static String getLocalPath(final String imageUrl)
    {
        String imageLocalUri = imageUrl;
        try
        {
            imageLocalUri = STORE.getString(KEY_DIR_IMAGES, "") + "/" + DNUtility.toMD5(imageUrl);
        }
        catch(Exception e)
        {
        }

        return imageLocalUri;
    }

    public static void saveText(final String textUrl, final String text)
    {
        // A null URL is ignored. The write runs on the pool and this returns at once, so a getText
        // right after may not see the file yet.
        if(textUrl != null)
        {
            // Use Thread Pool
            EXECUTOR_SERVICE.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        writeTextIntoFile(text, STORE.getString(KEY_DIR_JSONS, "") + "/" + DNUtility.toMD5(textUrl));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        DNUtility.logError(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Returns null both when the text was never cached and when reading it fails.
     */
    public static String getText(final String textUrl)
    {
        final String localPath = STORE.getString(KEY_DIR_JSONS, "") + "/" + DNUtility.toMD5(textUrl);
        File file = new File(localPath);
        if(file.exists())
            return readTextFromFile(file);

        return null;
    }

    /**
     * Get cache size (megabytes)
     *
     * @return the cache size in megabytes, 0 if not initialized
     */
    public static float getCacheSize()
    {
        // Converts bytes to megabytes, e.g. 3,145,728 / 1024 / 1024 = 3.0.
        return STORE == null ? 0 : STORE.getLong(KEY_SIZE, 0) * 1f / 1024f / 1024f;
    }

    public static String getCacheSizeString()
    {
        return CACHE_SIZE_FORMAT.format(getCacheSize());
    }

    /**
     * Save data file
     *
     * @param url  key of the data file
     * @param data text to write
     */
    public static void saveDataText(final String url, final String data)
    {
        // Unlike saveText, this writes on the calling thread, so the file exists once it returns;
        // a null url is ignored.
        if(url != null)
        {
            try
            {
                writeTextIntoFile(data, STORE.getString(KEY_DIR_DATA, "") + "/" + DNUtility.toMD5(url));
            }
            catch(Exception e)
            {
                e.printStackTrace();
                DNUtility.logError(e.getMessage());
            }
        }
    }

    /**
     * Reads back what saveDataText stored under the same url, or returns null when there is none.
     */
    public static String getDataText(final String url)
    {
        final String localPath = STORE.getString(KEY_DIR_DATA, "") + "/" + DNUtility.toMD5(url);
        File file = new File(localPath);
        if(file.exists())
            return readTextFromFile(file);

        return null;
    }
}
