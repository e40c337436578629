package com.fenretix.sdk.wepay.platform.extensions;

/**
 * The interface Permission ex callback.
 */
public interface PermissionExCallback {
    /**
     * On permission.
     *
     * @param isGrant the is grant
     */
    void onPermission(boolean isGrant);
}
