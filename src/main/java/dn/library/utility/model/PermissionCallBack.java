package dn.library.utility.model;

/**
 * Answer to an AppPermission request: one of the two runs once.
 */
public interface PermissionCallBack {
    void runAcceptedCallBack();
    void runCancelledCallBack();
}
