/*
 * Holds one decoded QR text with corner points read from an OpenCV Mat, and derives a center from
 * them. The constructor reads up to four rows as top-left, top-right, bottom-right and bottom-left
 * and leaves absent corners as the shared NULLABLE sentinel. It averages the corners for the
 * center, first rebuilding one missing corner as a parallelogram vertex. Getters turn the stored
 * ScannerPointD values into OpenCV Point objects lazily and cache them, and the Parcelable methods
 * write and read the text, sizes and five points in one fixed order.
 */
package com.welmebex.plugins.scanner;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.opencv.core.Mat;
import org.opencv.core.Point;

public class ScannerResult implements Parcelable {

    /**
     * This sentinel at (-1,-1) marks a corner or center that could not be set; the checks compare
     * by reference, so only this instance counts as unset.
     */
    public static final ScannerPointD NULLABLE = new ScannerPointD(-1, -1);

    @SuppressWarnings("RedundantFieldInitialization")
    private ScannerPointD topLeft = NULLABLE;

    @SuppressWarnings("RedundantFieldInitialization")
    private ScannerPointD topRight = NULLABLE;

    @SuppressWarnings("RedundantFieldInitialization")
    private ScannerPointD bottomRight = NULLABLE;

    @SuppressWarnings("RedundantFieldInitialization")
    private ScannerPointD bottomLeft = NULLABLE;

    @SuppressWarnings("RedundantFieldInitialization")
    private ScannerPointD center = NULLABLE;

    private final String result;

    /**
     * Width and height are the column and row counts of the points Mat passed in, not pixel sizes
     * of an image.
     */
    private final int width;

    private final int height;

    /**
     * The caches are filled on the first getter call and are not parceled, so an unparceled copy
     * rebuilds them.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Point cachedTopLeft;

    @SuppressWarnings("FieldCanBeLocal")
    private Point cachedTopRight;

    @SuppressWarnings("FieldCanBeLocal")
    private Point cachedBottomRight;

    @SuppressWarnings("FieldCanBeLocal")
    private Point cachedBottomLeft;

    @SuppressWarnings("FieldCanBeLocal")
    private Point cachedCenter;

    public ScannerResult(@NonNull String result,@NonNull Mat points) {
        this.result = result;
        this.height = points.height();
        this.width = points.width();

        // Each row is one corner, with x in column 0 and y in column 1, taking channel 0 of each
        // element; rows fill in order, so a Mat with two rows sets only top-left and top-right.
        int rows = points.rows();
        int columns = points.cols();
        if (rows > 0 && columns > 1) {
            this.topLeft = new ScannerPointD(points.get(0, 0)[0], points.get(0, 1)[0]);
        }
        if (rows > 1 && columns > 1) {
            this.topRight = new ScannerPointD(points.get(1, 0)[0], points.get(1, 1)[0]);
        }
        if (rows > 2 && columns > 1) {
            this.bottomRight = new ScannerPointD(points.get(2, 0)[0], points.get(2, 1)[0]);
        }
        if (rows > 3 && columns > 1) {
            this.bottomLeft = new ScannerPointD(points.get(3, 0)[0], points.get(3, 1)[0]);
        }

        // With all four corners the center is their mean; with three, the missing corner is
        // rebuilt first; with two or fewer, the center stays NULLABLE.
        if (this.topLeft != NULLABLE &&
            this.topRight != NULLABLE && this.bottomRight != NULLABLE && this.bottomLeft != NULLABLE) {
            this.center = calculateCenter(this.topLeft, this.topRight, this.bottomLeft, this.bottomRight);
        } else if (this.topLeft != NULLABLE && this.topRight != NULLABLE && this.bottomLeft != NULLABLE) {
            // A missing bottom-right is rebuilt with top-left as the opposite vertex: TL (0,0), TR
            // (10,0) and BL (0,10) give BR (10,10) and center (5,5). The rebuilt point is used
            // only for the center and is not stored.
            this.center = calculateCenter(this.topLeft, this.topRight, this.bottomLeft, calculateFourthPoint(this.topLeft, this.topRight, bottomLeft));
        } else if (this.topLeft != NULLABLE && this.topRight != NULLABLE && this.bottomRight != NULLABLE) {
            this.center = calculateCenter(this.topLeft, this.topRight, calculateFourthPoint(this.topRight, this.topLeft, bottomRight), this.bottomRight);
        } else if (this.topRight != NULLABLE && this.bottomRight != NULLABLE && this.bottomLeft != NULLABLE) {
            this.center = calculateCenter(calculateFourthPoint(this.bottomRight, this.topRight, this.bottomLeft), this.topRight, this.bottomLeft, this.bottomRight);
        } else if (this.topLeft != NULLABLE && this.bottomRight != NULLABLE && this.bottomLeft != NULLABLE) {
            this.center = calculateCenter(this.topLeft, calculateFourthPoint(this.bottomLeft, this.topLeft, this.bottomRight), this.bottomLeft, this.bottomRight);
        }
    }

    private static ScannerPointD calculateCenter(ScannerPointD topLeft, ScannerPointD topRight, ScannerPointD bottomLeft, ScannerPointD bottomRight) {
        double centerX = (topLeft.x + topRight.x + bottomLeft.x + bottomRight.x) / 4;
        double centerY = (topLeft.y + topRight.y + bottomLeft.y + bottomRight.y) / 4;
        return new ScannerPointD(centerX, centerY);
    }

    /**
     * Completes a parallelogram, where the vertex opposite point equals right + left − point; for
     * example point (2,3), right (8,3) and left (2,9) give (8,9).
     */
    private static ScannerPointD calculateFourthPoint(ScannerPointD point, ScannerPointD right, ScannerPointD left) {
        double fourthX = right.x + left.x - point.x;
        double fourthY = right.y + left.y - point.y;
        return new ScannerPointD(fourthX, fourthY);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Returns the same Point instance on every call after the first, so a change a caller makes to
     * it shows in later calls; an unset corner yields (-1,-1).
     */
    public Point getBottomLeft() {
        if (cachedBottomLeft == null) {
            cachedBottomLeft = new Point(bottomLeft.x, bottomLeft.y);
        }
        return cachedBottomLeft;
    }

    public Point getBottomRight() {
        if (cachedBottomRight == null) {
            cachedBottomRight = new Point(bottomRight.x, bottomRight.y);
        }
        return cachedBottomRight;
    }

    public Point getCenter() {
        if (cachedCenter == null) {
            cachedCenter = new Point(center.x, center.y);
        }
        return cachedCenter;
    }

    public int getHeight() {
        return height;
    }

    public String getResult() {
        return result;
    }

    public Point getTopLeft() {
        if (cachedTopLeft == null) {
            cachedTopLeft = new Point(topLeft.x, topLeft.y);
        }
        return cachedTopLeft;
    }

    public Point getTopRight() {
        if (cachedTopRight == null) {
            cachedTopRight = new Point(topRight.x, topRight.y);
        }
        return cachedTopRight;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The field order here must match the Parcel constructor exactly, so a new field has to go at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeParcelable(this.topLeft, flags);
        dest.writeParcelable(this.topRight, flags);
        dest.writeParcelable(this.bottomRight, flags);
        dest.writeParcelable(this.bottomLeft, flags);
        dest.writeParcelable(this.center, flags);
    }

    public ScannerResult(Parcel in) {
        this.result = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.topLeft = (ScannerPointD) in.readParcelable(ScannerPointD.class.getClassLoader());
        this.topRight = (ScannerPointD) in.readParcelable(ScannerPointD.class.getClassLoader());
        this.bottomRight = (ScannerPointD) in.readParcelable(ScannerPointD.class.getClassLoader());
        this.bottomLeft = (ScannerPointD) in.readParcelable(ScannerPointD.class.getClassLoader());
        this.center = (ScannerPointD) in.readParcelable(ScannerPointD.class.getClassLoader());
    }

    public static final Creator<ScannerResult> CREATOR = new Creator<ScannerResult>() {
        @Override
        public ScannerResult createFromParcel(Parcel source) {
            return new ScannerResult(source);
        }

        @Override
        public ScannerResult[] newArray(int size) {
            return new ScannerResult[size];
        }
    };
}
