package com.fenretix.sdk.wepay.domain.bean;

import java.io.Serializable;

/**
 * One device that holds a certificate of the wallet.
 */
public class CertItemBean implements Serializable {
    private final String deviceNo;
    private final String deviceDesc;
    private final String osVersion;

    public CertItemBean(String deviceNo, String deviceDesc, String osVersion) {
        this.deviceNo = deviceNo;
        this.deviceDesc = deviceDesc;
        this.osVersion = osVersion;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
