/*
 * Holds the integer status codes that the recognition API returns and passes to its callbacks. OK
 * is zero and every failure constant here is negative. The failures fall into three ranges:
 * general codes from -1 to -3, connection codes starting at -65537, and detection codes starting
 * at -131073. Within each range the codes count down by one, so adding a new code to a range means
 * taking the next lower unused value.
 */
package com.sensetime.senseid;

import androidx.annotation.Keep;

@Keep
public final class ErrorCode {

    /**
     * Invalid handle.
     */
    public static final int HANDLE = -1;

    /**
     * Invalid argument.
     */
    public static final int INVALID_ARGUMENT = -2;

    /**
     * Unsafe environment.
     */
    public static final int UNSAFE_ENVIRONMENT = -3;

    /**
     * Connection failed.
     */
    public static final int CONNECTION_FAIL = -65537;

    /**
     * Connection authorization invalid.
     */
    public static final int CONNECTION_AUTH_INVALID = -65538;

    /**
     * Detect exception.
     */
    public static final int DETECT_EXCEPTION = -131073;

    /**
     * Detect timeout.
     */
    public static final int DETECT_TIMEOUT = -131074;

    /**
     * Detect unsupported target.
     */
    public static final int DETECT_UNSUPPORTED = -131075;

    /**
     * NO_FACE.
     */
    public static final int NO_FACE = -131076;

    /**
     * MULTIPLE_FACES.
     */
    public static final int MULTIPLE_FACES = -131077;

    /**
     * FACE_NOT_IN_ROI.
     */
    public static final int FACE_NOT_IN_ROI = -131078;

    /**
     * FACE_TOO_SMALL.
     */
    public static final int FACE_TOO_SMALL = -131079;

    /**
     * FACE_LOW_QUALITY.
     */
    public static final int FACE_LOW_QUALITY = -131080;

    /**
     * FACE_OCCLUSION.
     */
    public static final int FACE_OCCLUSION = -131081;

    /**
     * FACE_NOT_FORWARD.
     */
    public static final int FACE_NOT_FORWARD = -131082;

    /**
     * NO_ID_CARD.
     */
    public static final int NO_ID_CARD = -131083;

    /**
     * MULTIPLE_ID_CARDS.
     */
    public static final int MULTIPLE_ID_CARDS = -131084;

    /**
     * ID_CARD_NOT_IN_ROI.
     */
    public static final int ID_CARD_NOT_IN_ROI = -131085;

    /**
     * ID_CARD_TOO_SMALL.
     */
    public static final int ID_CARD_TOO_SMALL = -131086;

    /**
     * ID_CARD_NOT_ALIGNED.
     */
    public static final int ID_CARD_NOT_ALIGNED = -131087;

    /**
     * ID_CARD_NOT_REQUIRED_SIDE.
     */
    public static final int ID_CARD_NOT_REQUIRED_SIDE = -131088;

    /**
     * ID_CARD_NOT_ORIGINAL.
     */
    public static final int ID_CARD_NOT_ORIGINAL = -131089;

    /**
     * ID_CARD_OCCLUSION.
     */
    public static final int ID_CARD_OCCLUSION = -131090;

    /**
     * ID_CARD_TOO_BRIGHT.
     */
    public static final int ID_CARD_BRIGHT = -131091;

    /**
     * ID_CARD_TOO_DARK.
     */
    public static final int ID_CARD_DARK = -131092;

    /**
     * ID_CARD_EDGE_BLUR.
     */
    public static final int ID_CARD_BLUR = -131093;

    /**
     * ID_CARD_CROPPED.
     */
    public static final int ID_CARD_CROPPED = -131094;

    /**
     * ID_CARD_FIELD_INVALID.
     */
    public static final int ID_CARD_FIELD_INVALID = -131095;

    /**
     * ID_CARD_TURN_SIDE.
     */
    public static final int ID_CARD_TURN_SIDE = -131096;

    /**
     * NO_BANK_CARD_DETECTED.
     */
    public static final int NO_BANK_CARD_DETECTED = -131097;

    /**
     * MULTIPLE_BANK_CARDS.
     */
    public static final int MULTIPLE_BANK_CARDS = -131098;

    /**
     * BANK_CARD_NOT_IN_ROI.
     */
    public static final int BANK_CARD_NOT_IN_ROI = -131099;

    /**
     * BANK_CARD_TOO_SMALL.
     */
    public static final int BANK_CARD_TOO_SMALL = -131100;

    /**
     * BANK_CARD_FIELD_INVALID.
     */
    public static final int BANK_CARD_FIELD_INVALID = -131101;

    /**
     * Success.
     */
    public static final int OK = 0;

    /**
     * The constructor is private and the class only holds constants, so no instance is ever
     * created.
     */
    private ErrorCode() {}
}
