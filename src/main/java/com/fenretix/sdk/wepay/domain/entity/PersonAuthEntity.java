package com.fenretix.sdk.wepay.domain.entity;

import com.fenretix.sdk.wepay.domain.bean.PersonAuthBean;
import com.fenretix.sdk.wepay.domain.bean.PersonAuthStatus;

/**
 * The server's answer to queryPersonAuthStatus.
 */
public class PersonAuthEntity extends ResultEntity<PersonAuthBean> {
    private final String personAuthStatus;
    private final Boolean enableFaceAuth;

    public PersonAuthEntity(String status, String code, String cause, String personAuthStatus, Boolean enableFaceAuth) {
        super(status, code, cause);
        this.personAuthStatus = personAuthStatus;
        this.enableFaceAuth = enableFaceAuth;
    }

    @Override
    public PersonAuthBean toBean() {
        return new PersonAuthBean(super.toBean(), PersonAuthStatus.toEnum(personAuthStatus), enableFaceAuth != null && enableFaceAuth);
    }
}
