package com.fenretix.sdk.tracker.base.domain.entity;

import java.io.Serializable;

/**
 * The server's answer to an upload of tracked rows.
 */
public class ReportEntity implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }
}
