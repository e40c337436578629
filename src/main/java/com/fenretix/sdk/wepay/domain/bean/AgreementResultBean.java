package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopySuper;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The agreements the wallet asks the user to confirm. NULLABLE has none.
 */
public final class AgreementResultBean extends ResultBean<AgreementResultBean> {

    public static final AgreementResultBean NULLABLE = new AgreementResultBean(new ResultBean<>(), Collections.emptyList());

    @CopyField(0)
    private final List<AgreementBean> agreementList;

    @CopyUniqueConstructor
    public AgreementResultBean(@CopySuper ResultBean<AgreementResultBean> resultBean,
                               @CopyField(0) List<AgreementBean> agreementList) {
        super(resultBean);
        this.agreementList = agreementList == null ? Collections.emptyList() : agreementList;
    }

    public AgreementResultBean(Parcel in) {
        super(in);
        this.agreementList = in.createTypedArrayList(AgreementBean.CREATOR);
    }

    public List<AgreementBean> getAgreementList() {
        return agreementList;
    }

    /**
     * True when no listed agreement is left unconfirmed.
     */
    public boolean isAllConfirmed() {
        for (AgreementBean agreement : agreementList) {
            if (!agreement.isConfirm()) return false;
        }
        return true;
    }

    @Override
    public AgreementResultBean copy() {
        return new AgreementResultBean(new ResultBean<>(getStatus(), getCode(), getCause()), agreementList);
    }

    @Override
    public AgreementResultBean copy(AgreementResultBean source) {
        try {
            return copy(CopyUtils.toProps(source));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public AgreementResultBean copy(Map<String, ?> source) {
        try {
            return CopyUtils.copy(this, source);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(agreementList);
    }

    public static final Parcelable.Creator<AgreementResultBean> CREATOR = new Parcelable.Creator<AgreementResultBean>() {
        @Override
        public AgreementResultBean createFromParcel(Parcel in) {
            return new AgreementResultBean(in);
        }

        @Override
        public AgreementResultBean[] newArray(int size) {
            return new AgreementResultBean[size];
        }
    };
}
