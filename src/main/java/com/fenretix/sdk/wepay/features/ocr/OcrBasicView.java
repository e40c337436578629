/*
 * Holds the contract of the card-capture view and the constants both sides share: the capture
 * kinds in OCRFlags, the Intent extra keys in OCRKeys, and the image file names. getFilenameByFlag
 * turns a capture kind into the file written under the image data folder. flagToType turns it into
 * the document type sent with the recognition request. Both return an empty string for any flag
 * outside 1 to 4, and the camera presenter stops before uploading when the file name is empty.
 */
package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.sdk.wepay.features.AbstractWbxMixinDelegateViewApi;
import com.fenretix.sdk.wepay.platform.mvp.annotations.ViewAPI;
import com.fenretix.utils.annotation.Description;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ViewAPI
public interface OcrBasicView extends AbstractWbxMixinDelegateViewApi {

    float GOLDEN = 0.618f;
    float BASIC_CENTER_RECT = 0.7f;
    /**
     * Sent as the image format of every recognition request.
     */
    String IMAGE_SUFFIX = "jpg";

    String PORTRAIT_FACE_ID_CARD_IMAGE_FILENAME = "portrait_face_id_card_image.jpg";
    String NATIONAL_EMBLEM_ID_CARD_IMAGE_FILENAME = "national_emblem_id_card_image.jpg";
    String BANK_CARD_NUMBER_IMAGE_FILENAME = "bank_card_number_image.jpg";
    String BANK_CARD_SIGN_IMAGE_FILENAME = "bank_card_sign_image.jpg";

    /**
     * Example: flag 3 gives "bank_card_number_image.jpg", while flag 0 matches no case and gives
     * an empty string.
     */
    static String getFilenameByFlag(int takeFlag) {
        switch (takeFlag) {
            case OCRFlags.PORTRAIT_FACE_ID_CARD_FLAG:
                return PORTRAIT_FACE_ID_CARD_IMAGE_FILENAME;
            case OCRFlags.NATIONAL_EMBLEM_ID_CARD_FLAG:
                return NATIONAL_EMBLEM_ID_CARD_IMAGE_FILENAME;
            case OCRFlags.BANK_CARD_NUMBER_FLAG:
                return BANK_CARD_NUMBER_IMAGE_FILENAME;
            case OCRFlags.BANK_CARD_SIGN_FLAG:
                return BANK_CARD_SIGN_IMAGE_FILENAME;
        }
        return "";
    }

    /**
     * The request carries only the document kind, not the side, so the presenter tells the two ID
     * card sides apart by which reply field is filled.
     */
    static String flagToType(int takeFlag) {
        switch (takeFlag) {
            case OCRFlags.PORTRAIT_FACE_ID_CARD_FLAG:
            case OCRFlags.NATIONAL_EMBLEM_ID_CARD_FLAG:
                return "IDCARD";
            case OCRFlags.BANK_CARD_NUMBER_FLAG:
            case OCRFlags.BANK_CARD_SIGN_FLAG:
                return "BANKCARD";
        }
        return "";
    }

    /**
     * Source retention only: the members are plain int constants used in switches and comparisons,
     * and the annotation itself does not exist after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    @interface OCRFlags {
        @Description("身份证人像面")
        int PORTRAIT_FACE_ID_CARD_FLAG = 0x1;
        @Description("身份证国徽面")
        int NATIONAL_EMBLEM_ID_CARD_FLAG = 0x0002;
        @Description("银行卡卡号面")
        int BANK_CARD_NUMBER_FLAG = 0x0003;
        @Description("银行卡签名面")
        int BANK_CARD_SIGN_FLAG = 0x0004;
    }

    /**
     * Keys for the flag passed into the camera screen and for the extras returned with its result.
     * Each side's group holds the image path, the recognised text and the whole reply bean; the
     * sign side has only a bean key.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    @interface OCRKeys {
        // camera 拍照参数
        @Description("照片标签")
        String KEY_TAKE_FLAG = "TAKE_FLAG";
        // Intent 回传参数
        // 人像面 参数
        @Description("身份证人像面图片路经")
        String KEY_PORTRAIT_FACE_ID_CARD_IMAGE_PATH = "PORTRAIT_FACE_ID_CARD_IMAGE_PATH";
        @Description("身份证号码")
        String KEY_ID_CARD_NUMBER = "ID_CARD_NUMBER";
        @Description("上传ORC后返回人像面身份证内容")
        String KEY_ORC_RESULT_BEAN_FOR_PORTRAIT_FACE_ID_CARD = "KEY_ORC_RESULT_BEAN_FOR_PORTRAIT_FACE_ID_CARD";
        // 国徽面 参数
        @Description("身份证国徽面图片路经")
        String KEY_NATIONAL_EMBLEM_ID_CARD_IMAGE_PATH = "NATIONAL_EMBLEM_ID_CARD_IMAGE_PATH";
        @Description("身份证有效期")
        String KEY_ID_CARD_PERIOD = "ID_CARD_PERIOD";
        @Description("上传ORC后返回国徽面身份证内容")
        String KEY_ORC_RESULT_BEAN_FOR_NATIONAL_EMBLEM_ID_CARD = "KEY_ORC_RESULT_BEAN_FOR_NATIONAL_EMBLEM_ID_CARD";
        // 银行卡卡号面 参数
        @Description("银行卡卡号面图片路经")
        String KEY_BANK_CARD_NUMBER_IMAGE_PATH = "KEY_BANK_CARD_NUMBER_IMAGE_PATH";
        @Description("银行卡卡号")
        String KEY_BANK_CARD_NUMBER = "BANK_CARD_NUMBER";
        @Description("上传ORC后返回银行卡卡号面身份证内容")
        String KEY_ORC_RESULT_BEAN_FOR_BANK_CARD_NUMBER = "KEY_ORC_RESULT_BEAN_FOR_BANK_CARD_NUMBER";
        // 银行卡签名面 参数
        @Description("上传ORC后返回银行卡签名面身份证内容")
        String KEY_ORC_RESULT_BEAN_FOR_BANK_CARD_SIGN = "KEY_ORC_RESULT_BEAN_FOR_BANK_CARD_SIGN";
    }


}
