package com.fenretix.sdk.tracker;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tracked event: a row of POINT_TRACK.
 */
public final class PointInfo {

    private final int id;
    private final int pid;
    private final int tid;
    private final String appName;
    private final String packageName;
    private final String deviceInfo;
    private final String appInfo;
    private final String userInfo;
    private final String createTime;
    private final String source;
    private final String event;
    private final String method;
    private final String paramsValue;
    private final String returnValue;
    private final String exception;
    private final int cate;
    private final String walletId;

    public PointInfo(int id, int pid, int tid, String appName, String packageName, String deviceInfo,
                     String appInfo, String userInfo, String createTime, String source, String event,
                     String method, String paramsValue, String returnValue, String exception, int cate,
                     String walletId) {
        this.id = id;
        this.pid = pid;
        this.tid = tid;
        this.appName = appName;
        this.packageName = packageName;
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
        this.userInfo = userInfo;
        this.createTime = createTime;
        this.source = source;
        this.event = event;
        this.method = method;
        this.paramsValue = paramsValue;
        this.returnValue = returnValue;
        this.exception = exception;
        this.cate = cate;
        this.walletId = walletId;
    }

    /**
     * The values of a new row, not yet uploaded; ID is left to AUTOINCREMENT.
     */
    public static ContentValues toContentValues(PointInfo info) {
        ContentValues values = new ContentValues();
        values.put("PID", info.pid);
        values.put("TID", info.tid);
        values.put("APP_NAME", info.appName);
        values.put("PACKAGE_NAME", info.packageName);
        values.put("DEVICE_INFO", info.deviceInfo);
        values.put("APP_INFO", info.appInfo);
        values.put("USER_INFO", info.userInfo);
        values.put("CREATE_TIME", info.createTime);
        values.put("PLATFORM", "android");
        values.put("UPLOAD_TYPE", 0);
        values.put("SOURCE", info.source);
        values.put("EVENT", info.event);
        values.put("METHOD", info.method);
        values.put("PARAMS_VALUE", info.paramsValue);
        values.put("RETURN_VALUE", info.returnValue);
        values.put("EXCEPTION", info.exception);
        values.put("UPLOAD_CATE", info.cate);
        values.put("WALLET_ID", info.walletId);
        return values;
    }

    public int getId() {
        return id;
    }

    /**
     * The form a row is uploaded in.
     */
    public Map<String, Object> toVo() {
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("pid", pid);
        vo.put("tid", tid);
        vo.put("appName", appName);
        vo.put("packageName", packageName);
        vo.put("deviceInfo", deviceInfo);
        vo.put("appInfo", appInfo);
        vo.put("userInfo", userInfo);
        vo.put("createTime", createTime);
        vo.put("platform", "android");
        vo.put("source", source);
        vo.put("event", event);
        vo.put("method", method);
        vo.put("paramsValue", paramsValue);
        vo.put("returnValue", returnValue);
        vo.put("exception", exception);
        vo.put("walletId", walletId);
        return vo;
    }
}
