/*
 * Turns the integer result codes of the detection SDK into two forms: a constant-style name from
 * codeToResultName, and a localized message from the codeToResultStrRes overloads. Both switches
 * list the same codes: 0 to -3, then -65537 and -65538, then the unbroken run -131073 down to
 * -131101. Any other value falls to an unknown-error default in both. The Resources overload only
 * resolves the ID picked by the int overload, so a new code must be added to both switches for its
 * name and message to stay in step.
 */
package com.fenretix.sensebelt;

import android.content.res.Resources;

import androidx.annotation.StringRes;

/**
 * API 接口相关响应码转换工具类
 */
public class EhkBaltIdsApiResultUtils {
    /**
     * 响应码转换为名称
     * @param code 响应码
     * @return 响应码对应的名称
     */
    public static String codeToResultName(final int code) {
        // Exact-match lookup with no ranges, so each code maps to one fixed name; for example
        // -131076 returns "NO_FACE" and -131077 returns "MULTIPLE_FACES".
        switch (code) {
            case 0:
                return "OK";
            case -1:
                return "HANDLE";
            case -2:
                return "INVALID_ARGUMENT";
            case -3:
                return "UNSAFE_ENVIRONMENT";
            // Connection failures form a separate two-code group between the general codes and the
            // detection codes.
            case -65537:
                return "CONNECTION_FAIL";
            case -65538:
                return "CONNECTION_AUTH_INVALID";
            // From here to -131101 each detection code is one less than the previous: face
            // problems run -131076 to -131082, ID card problems -131083 to -131096, and bank card
            // problems -131097 to -131101.
            case -131073:
                return "DETECT_EXCEPTION";
            case -131074:
                return "DETECT_TIMEOUT";
            case -131075:
                return "DETECT_UNSUPPORTED";
            case -131076:
                return "NO_FACE";
            case -131077:
                return "MULTIPLE_FACES";
            case -131078:
                return "FACE_NOT_IN_ROI";
            case -131079:
                return "FACE_TOO_SMALL";
            case -131080:
                return "FACE_LOW_QUALITY";
            case -131081:
                return "FACE_OCCLUSION";
            case -131082:
                return "FACE_NOT_FORWARD";
            case -131083:
                return "NO_ID_CARD";
            case -131084:
                return "MULTIPLE_ID_CARDS";
            case -131085:
                return "ID_CARD_NOT_IN_ROI";
            case -131086:
                return "ID_CARD_TOO_SMALL";
            case -131087:
                return "ID_CARD_NOT_ALIGNED";
            case -131088:
                return "ID_CARD_NOT_REQUIRED_SIDE";
            case -131089:
                return "ID_CARD_NOT_ORIGINAL";
            case -131090:
                return "ID_CARD_OCCLUSION";
            case -131091:
                return "ID_CARD_BRIGHT";
            case -131092:
                return "ID_CARD_DARK";
            case -131093:
                return "ID_CARD_BLUR";
            case -131094:
                return "ID_CARD_CROPPED";
            case -131095:
                return "ID_CARD_FIELD_INVALID";
            case -131096:
                return "ID_CARD_TURN_SIDE";
            case -131097:
                return "NO_BANK_CARD_DETECTED";
            case -131098:
                return "MULTIPLE_BANK_CARDS";
            case -131099:
                return "BANK_CARD_NOT_IN_ROI";
            case -131100:
                return "BANK_CARD_TOO_SMALL";
            case -131101:
                return "BANK_CARD_FIELD_INVALID";
           // Any value not listed, including positive numbers and gaps such as -4 or -65539, is
           // reported as UNKNOWN_ERROR rather than throwing.
           default:
               return "UNKNOWN_ERROR";
        }
    }

    /**
     * 获取响应码对应的消息字符串资源
     * @param resources Resources
     * @param code Integer 响应码
     * @return 响应码对应的字符串
     */
    public static String codeToResultStrRes(final Resources resources, final int code) {
        // Delegates the code-to-ID choice to the int overload and only resolves the text, so both
        // overloads always agree on which message a code gets. Resources.getString throws
        // Resources.NotFoundException if the chosen ID is missing from the app's resources.
        return resources.getString(codeToResultStrRes(code));
    }

    /**
     * 获取响应码对应的字符串资源ID
     * @param code 响应码
     * @return 字符串ID
     */
    @StringRes
    public static int codeToResultStrRes(final int code) {
        // Uses the same case keys as codeToResultName, so a code yields a name and a message
        // resource that describe the same result.
        switch (code) {
            case 0:
                // Resource names encode the code, with "minus_N" standing for the negative value
                // -N; for example -131073 maps to ..._code_minus_131073.
                return R.string.ehk_baltIds_result_reason_code_0;
            case -1:
                return R.string.ehk_baltIds_result_reason_code_minus_1;
            case -2:
                return R.string.ehk_baltIds_result_reason_code_minus_2;
            case -3:
                return R.string.ehk_baltIds_result_reason_code_minus_3;
            case -65537:
                return R.string.ehk_baltIds_result_reason_code_minus_65537;
            case -65538:
                return R.string.ehk_baltIds_result_reason_code_minus_65538;
            case -131073:
                return R.string.ehk_baltIds_result_reason_code_minus_131073;
            case -131074:
                return R.string.ehk_baltIds_result_reason_code_minus_131074;
            case -131075:
                return R.string.ehk_baltIds_result_reason_code_minus_131075;
            case -131076:
                return R.string.ehk_baltIds_result_reason_code_minus_131076;
            case -131077:
                return R.string.ehk_baltIds_result_reason_code_minus_131077;
            case -131078:
                return R.string.ehk_baltIds_result_reason_code_minus_131078;
            case -131079:
                return R.string.ehk_baltIds_result_reason_code_minus_131079;
            case -131080:
                return R.string.ehk_baltIds_result_reason_code_minus_131080;
            case -131081:
                return R.string.ehk_baltIds_result_reason_code_minus_131081;
            case -131082:
                return R.string.ehk_baltIds_result_reason_code_minus_131082;
            case -131083:
                return R.string.ehk_baltIds_result_reason_code_minus_131083;
            case -131084:
                return R.string.ehk_baltIds_result_reason_code_minus_131084;
            case -131085:
                return R.string.ehk_baltIds_result_reason_code_minus_131085;
            case -131086:
                return R.string.ehk_baltIds_result_reason_code_minus_131086;
            case -131087:
                return R.string.ehk_baltIds_result_reason_code_minus_131087;
            case -131088:
                return R.string.ehk_baltIds_result_reason_code_minus_131088;
            case -131089:
                return R.string.ehk_baltIds_result_reason_code_minus_131089;
            case -131090:
                return R.string.ehk_baltIds_result_reason_code_minus_131090;
            case -131091:
                return R.string.ehk_baltIds_result_reason_code_minus_131091;
            case -131092:
                return R.string.ehk_baltIds_result_reason_code_minus_131092;
            case -131093:
                return R.string.ehk_baltIds_result_reason_code_minus_131093;
            case -131094:
                return R.string.ehk_baltIds_result_reason_code_minus_131094;
            case -131095:
                return R.string.ehk_baltIds_result_reason_code_minus_131095;
            case -131096:
                return R.string.ehk_baltIds_result_reason_code_minus_131096;
            case -131097:
                return R.string.ehk_baltIds_result_reason_code_minus_131097;
            case -131098:
                return R.string.ehk_baltIds_result_reason_code_minus_131098;
            case -131099:
                return R.string.ehk_baltIds_result_reason_code_minus_131099;
            case -131100:
                return R.string.ehk_baltIds_result_reason_code_minus_131100;
            case -131101:
                return R.string.ehk_baltIds_result_reason_code_minus_131101;
            default:
                // Unlisted codes share this default message, just as codeToResultName returns
                // UNKNOWN_ERROR for them.
                return R.string.ehk_baltIds_result_reason_code_default;/*未知错误*/
        }
    }
}
