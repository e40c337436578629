package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The agreements of the wallet and whether each is confirmed.
 */
public class AgreementResultBean extends ResultBean<AgreementResultBean> {
    public static final AgreementResultBean NULLABLE = new AgreementResultBean(new ResultBean<>(), Collections.emptyList());
    private final List<AgreementBean> agreementList;

    public AgreementResultBean(ResultBean<AgreementResultBean> resultBean, List<AgreementBean> agreementList) {
        super(resultBean);
        this.agreementList = agreementList != null ? agreementList : Collections.emptyList();
    }

    public AgreementResultBean(Parcel in) {
        super(in);
        this.agreementList = in.createTypedArrayList(AgreementBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(agreementList);
    }

    public static final Creator<AgreementResultBean> CREATOR = new Creator<AgreementResultBean>() {
        @Override
        public AgreementResultBean createFromParcel(Parcel in) {
            return new AgreementResultBean(in);
        }

        @Override
        public AgreementResultBean[] newArray(int size) {
            return new AgreementResultBean[size];
        }
    };

    @Override
    public AgreementResultBean copy() {
        return new AgreementResultBean(new ResultBean<>(getStatus(), getCode(), getCause()), new ArrayList<>(agreementList));
    }

    public List<AgreementBean> getAgreementList() {
        return agreementList;
    }

    public boolean isAllConfirmed() {
        for (AgreementBean agreement : agreementList) {
            if (!agreement.isConfirm()) {
                return false;
            }
        }
        return true;
    }
}
