package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.CheckConfigBean;
import java.util.Collections;
import java.util.List;

/**
 * The server's answer read into a CheckConfigBean.
 */
public class CheckConfigEntity extends ResultEntity<CheckConfigBean> {
    private final List<String> paths;
    private final List<String> frameworks;
    private final List<String> suspiciousKeywords;

    public CheckConfigEntity(String status, String code, String cause, List<String> paths, List<String> frameworks, List<String> suspiciousKeywords) {
        super(status, code, cause);
        this.paths = paths;
        this.frameworks = frameworks;
        this.suspiciousKeywords = suspiciousKeywords;
    }

    @Override
    public CheckConfigBean toBean() {
        return new CheckConfigBean(super.toBean(),
                paths != null ? paths : Collections.<String>emptyList(),
                frameworks != null ? frameworks : Collections.<String>emptyList(),
                suspiciousKeywords != null ? suspiciousKeywords : Collections.<String>emptyList());
    }
}
