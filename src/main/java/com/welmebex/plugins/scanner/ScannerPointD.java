package com.welmebex.plugins.scanner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point with double coordinates that can travel in a Parcel.
 */
public class ScannerPointD implements Parcelable {
    public double x;
    public double y;

    public ScannerPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    protected ScannerPointD(Parcel in) {
        this.x = in.readDouble();
        this.y = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScannerPointD> CREATOR = new Creator<ScannerPointD>() {
        @Override
        public ScannerPointD createFromParcel(Parcel source) {
            return new ScannerPointD(source);
        }

        @Override
        public ScannerPointD[] newArray(int size) {
            return new ScannerPointD[size];
        }
    };
}
