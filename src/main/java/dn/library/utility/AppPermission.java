/*
 * Requests the storage permissions at runtime and passes the user's answer to one stored callback.
 * requestStoragePermissions saves the callback, then either asks the system or, when the first
 * permission is already granted, runs the accepted callback at once and drops it. The activity
 * must forward its permission result to onResponse, which runs the accepted or cancelled callback
 * and then clears it. Only one request can wait at a time, because each new request replaces the
 * stored callback.
 */
package dn.library.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import dn.library.utility.model.PermissionCallBack;

public class AppPermission
{
    private static String[] PERMISSIONS_STORAGE =
        {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    /**
     * Request code sent with the system dialog; onResponse ignores results that carry any other
     * code.
     */
    private static final int REQUEST_PERMISSION = 63;

    // CallBack
    private static PermissionCallBack mCallBack;

    ///
    // private
    ///
    private static boolean acceptedPermissions(Activity activity, String permissionId)
    {
        int permission = ActivityCompat.checkSelfPermission(activity, permissionId);

        return (permission == PackageManager.PERMISSION_GRANTED);
    }

    private static void requestPermissions(Activity activity, String permissions[], PermissionCallBack callBack)
    {
        mCallBack = callBack;

        // Only the first entry is checked, so with READ granted the request is skipped and the
        // callback runs at once.
        if(!acceptedPermissions(activity, permissions[0]))
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
        else if(mCallBack != null)
        {
            mCallBack.runAcceptedCallBack();
            mCallBack = null;
        }
    }

    ///
    // public
    ///
    public static void requestStoragePermissions(Activity activity, PermissionCallBack callBack)
    {
        requestPermissions(activity, PERMISSIONS_STORAGE, callBack);
    }

    public static void onResponse(Activity activity, int requestCode, String permissions[])
    {
        if(requestCode == REQUEST_PERMISSION)
            if(mCallBack != null)
            {
                 // Re-checks the first permission instead of reading grant results. An interrupted
                 // request brings no permissions and counts as cancelled.
                 if (permissions.length > 0 && acceptedPermissions(activity, permissions[0]))
                    mCallBack.runAcceptedCallBack();
                 else
                    mCallBack.runCancelledCallBack();

                mCallBack = null;
            }
    }
}
