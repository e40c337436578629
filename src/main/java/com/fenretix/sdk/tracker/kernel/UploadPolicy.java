package com.fenretix.sdk.tracker.kernel;

/**
 * When and how much of the tracked rows an uploader sends.
 */
public interface UploadPolicy {

    void cancel();

    int getMaxUploadCount();
}
