package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fenretix.utils.clone.Copy;
import com.fenretix.utils.clone.CopyField;
import com.fenretix.utils.clone.CopyUniqueConstructor;
import com.fenretix.utils.clone.CopyUtils;

import java.util.Map;
import java.util.Objects;

/**
 * One agreement the user is asked to confirm. Two beans are equal when they have the same id.
 */
public class AgreementBean implements Parcelable, Copy<AgreementBean> {

    @CopyField(0)
    private final String id;
    @CopyField(1)
    private final String title;
    @CopyField(2)
    private final String url;
    @CopyField(3)
    private final String tips;
    @CopyField(4)
    private final boolean confirm;
    @CopyField(5)
    private final boolean readTheWhole;

    @CopyUniqueConstructor
    public AgreementBean(@CopyField(0) String id, @CopyField(1) String title, @CopyField(2) String url,
                         @CopyField(3) String tips, @CopyField(4) boolean confirm,
                         @CopyField(5) boolean readTheWhole) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.tips = tips;
        this.confirm = confirm;
        this.readTheWhole = readTheWhole;
    }

    protected AgreementBean(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readByte() != 0, in.readByte() != 0);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTips() {
        return tips;
    }

    public boolean isConfirm() {
        return confirm;
    }

    /**
     * Whether the user must scroll through the whole text before confirming.
     */
    public boolean isReadTheWhole() {
        return readTheWhole;
    }

    @Override
    public AgreementBean copy() {
        return new AgreementBean(id, title, url, tips, confirm, readTheWhole);
    }

    @Override
    public AgreementBean copy(AgreementBean source) {
        try {
            return copy(CopyUtils.toProps(source));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public AgreementBean copy(Map<String, ?> props) {
        try {
            return CopyUtils.copy(this, props);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AgreementBean)) return false;
        return Objects.equals(id, ((AgreementBean) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @NonNull
    @Override
    public String toString() {
        return "AgreementBean{id='" + id + "', title='" + title + "', confirm=" + confirm + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(tips);
        dest.writeByte((byte) (confirm ? 1 : 0));
        dest.writeByte((byte) (readTheWhole ? 1 : 0));
    }

    public static final Creator<AgreementBean> CREATOR = new Creator<AgreementBean>() {
        @Override
        public AgreementBean createFromParcel(Parcel in) {
            return new AgreementBean(in);
        }

        @Override
        public AgreementBean[] newArray(int size) {
            return new AgreementBean[size];
        }
    };
}
