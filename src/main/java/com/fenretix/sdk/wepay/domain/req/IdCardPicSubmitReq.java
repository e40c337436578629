package com.fenretix.sdk.wepay.domain.req;

/**
 * <p>IdCardPicSubmitReq class.</p>
 */
public class IdCardPicSubmitReq extends EncryptionReq {


    private final String requestId;

    /**
     * {
     * "address": "地址",
     * "backBase64": "身份证背面base64",
     * "backBase64Suffix": "png" ,//身份证背面图片后缀
     * "birthday": "20200610" ,//出生日期YYYYMMDD
     * "frontBase64": "身份证正面base64",
     * "frontBase64Suffix": "png" ,//身份证正面图片后缀
     * "idCardNumber": "身份证号码",
     * "issue": "签发机关",
     * "nation": "民族",
     * "period": "有效期限",
     * "requestId": "前端请求id",
     * "sex": "M",//M表示男，F表示女
     * }
     *
     * @param requestId
     * @param address
     * @param backBase64
     * @param backBase64Suffix
     * @param birthday
     * @param frontBase64
     * @param frontBase64Suffix
     * @param idCardNumber
     * @param issue
     * @param nation
     * @param period
     * @param sex
     */
    public IdCardPicSubmitReq(String requestId, String address, String backBase64, String backBase64Suffix, String birthday, String frontBase64, String frontBase64Suffix, String idCardNumber, String issue, String nation, String period, String sex) {
        // Always encrypted. All twelve values are Strings passed by position, so swapped arguments
        // still compile. The order is requestId first, then the rest alphabetically, which differs
        // from the field order in the comment above.
        this(true, requestId, address, backBase64, backBase64Suffix, birthday, frontBase64, frontBase64Suffix, idCardNumber, issue, nation, period, sex
        );
    }


    /**
     * All fields are final and set only in the boolean constructor, and there are getters but no
     * setters. An instance cannot change after construction.
     */
    private final String address;
    /**
     * Each Base64 image has its own suffix field. Front and back are set independently, so a
     * mismatched image and suffix pair is not caught here.
     */
    private final String backBase64;
    private final String backBase64Suffix;
    private final String birthday;
    private final String frontBase64;
    private final String frontBase64Suffix;
    private final String idCardNumber;
    private final String issue;
    private final String nation;
    private final String period;

    /**
     * <p>Getter for the field <code>sex</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getSex() {
        return sex;
    }

    private final String sex;

    /**
     * <p>Getter for the field <code>address</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getAddress() {
        return address;
    }

    /**
     * <p>Getter for the field <code>backBase64</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getBackBase64() {
        return backBase64;
    }

    /**
     * <p>Getter for the field <code>backBase64Suffix</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getBackBase64Suffix() {
        return backBase64Suffix;
    }

    /**
     * <p>Getter for the field <code>birthday</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * <p>Getter for the field <code>frontBase64</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getFrontBase64() {
        return frontBase64;
    }

    /**
     * <p>Getter for the field <code>frontBase64Suffix</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getFrontBase64Suffix() {
        return frontBase64Suffix;
    }

    /**
     * <p>Getter for the field <code>idCardNumber</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getIdCardNumber() {
        return idCardNumber;
    }

    /**
     * <p>Getter for the field <code>issue</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getIssue() {
        return issue;
    }

    /**
     * <p>Getter for the field <code>nation</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getNation() {
        return nation;
    }

    /**
     * <p>Getter for the field <code>period</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getPeriod() {
        return period;
    }

    /**
     * <p>Getter for the field <code>requestId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Keep this parameter order identical to the convenience constructor. It forwards its
     * arguments unchanged after prepending true.
     */
    public IdCardPicSubmitReq(boolean isEncrypt, String requestId, String address, String backBase64, String backBase64Suffix, String birthday, String frontBase64, String frontBase64Suffix, String idCardNumber, String issue, String nation, String period, String sex) {
        super(isEncrypt);
        this.requestId = requestId;
        this.address = address;
        this.backBase64 = backBase64;
        this.backBase64Suffix = backBase64Suffix;
        this.birthday = birthday;
        this.frontBase64 = frontBase64;
        this.frontBase64Suffix = frontBase64Suffix;
        this.idCardNumber = idCardNumber;
        this.issue = issue;
        this.nation = nation;
        this.period = period;
        this.sex = sex;
    }


}
