/*
 * Carries a person authentication result: the copied base status, code and cause, the user's
 * PersonAuthStatus, and whether face authentication is enabled.
 */
package com.fenretix.sdk.wepay.domain.bean;

public final class PersonAuthBean extends ResultBean<PersonAuthBean> {

    private final PersonAuthStatus personAuthStatus;
    private final boolean enableFaceAuth;

    public PersonAuthBean(ResultBean<PersonAuthBean> resultBean, PersonAuthStatus personAuthStatus, boolean enableFaceAuth) {
        super(resultBean);
        this.personAuthStatus = personAuthStatus;
        this.enableFaceAuth = enableFaceAuth;
    }

    public PersonAuthStatus getPersonAuthStatus() {
        return personAuthStatus;
    }

    public boolean isEnableFaceAuth() {
        return enableFaceAuth;
    }
}
