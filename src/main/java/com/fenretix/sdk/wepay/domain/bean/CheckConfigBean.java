package com.fenretix.sdk.wepay.domain.bean;

import java.util.List;

/**
 * The risk lists the server hands out: su paths, hook frameworks and suspicious keywords.
 */
public class CheckConfigBean extends ResultBean<CheckConfigBean> {
    private final List<String> paths;
    private final List<String> frameworks;
    private final List<String> suspiciousKeywords;

    public CheckConfigBean(ResultBean<CheckConfigBean> resultBean, List<String> paths, List<String> frameworks, List<String> suspiciousKeywords) {
        super(resultBean);
        this.paths = paths;
        this.frameworks = frameworks;
        this.suspiciousKeywords = suspiciousKeywords;
    }

    public List<String> getPaths() {
        return paths;
    }

    public List<String> getFrameworks() {
        return frameworks;
    }

    public List<String> getSuspiciousKeywords() {
        return suspiciousKeywords;
    }
}
