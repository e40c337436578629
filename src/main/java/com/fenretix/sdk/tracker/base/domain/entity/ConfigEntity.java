/*
 * Immutable upload settings: a status string and a batch size, where only a positive size permits
 * uploading; the status is carried and printed but never checked.
 */
package com.fenretix.sdk.tracker.base.domain.entity;

import java.io.Serializable;

public class ConfigEntity implements Serializable {
    private final String uploadStatus;
    private final Integer uploadSize;

    public ConfigEntity(String uploadStatus, Integer uploadSize) {
        this.uploadStatus = uploadStatus;
        this.uploadSize = uploadSize;
    }

    /**
     * Always sets status "YES"; the size alone still decides isAllowUpload, so newInstance(0)
     * disallows uploads.
     */
    public static ConfigEntity newInstance(int uploadSize) {
        return new ConfigEntity("YES", uploadSize);
    }

    public Integer getUploadSize() {
        // A null size reads as 0, so isAllowUpload then returns false.
        if (uploadSize != null) {
            return uploadSize;
        }
        return 0;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public boolean isAllowUpload() {
        return getUploadSize() > 0;
    }

    @Override
    public String toString() {
        return "ConfigEntity{" +
                "uploadStatus='" + uploadStatus + '\'' +
                ", uploadSize=" + uploadSize +
                '}';
    }
}
