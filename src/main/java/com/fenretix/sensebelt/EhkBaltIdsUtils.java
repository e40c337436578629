/*
 * Chooses the on-screen tip resource for one detection result by combining the SDK result code
 * with the current Message. When the code is 0, the message's action type (0 to 4) selects the
 * tip, and action type 0 also needs a non-negative color. Non-zero codes are mapped only by the
 * code. Six face codes from -131077 to -131082 have their own tips, and everything else shares one
 * generic error tip.
 */
package com.fenretix.sensebelt;

import com.sensetime.belt.Message;

/**
 * 贝尔塔活体检测工具类
 */
public class EhkBaltIdsUtils {
    /**
     * 转换为相应的文字提示
     * @param resultCode SDK检测响应代码
     * @param message 当前提示对象
     * @return 相应提示文字资源ID
     */
    public static int toTip(int resultCode, Message message) {
        // Each branch tests resultCode == 0 first, so the message is read only for code 0. For
        // non-zero codes a null message is never touched. For example, code 0 with action type 0
        // and color 2 gives the action_type_0 tip, while color -1 drops to the next branch.
        if (resultCode == 0 && message.getActionType() == 0 && message.getColor() >= 0) {
            return R.string.ehk_sensebelt_beltids_action_type_0;
        } else if (resultCode == 0 && message.getActionType() == 0) {
            return R.string.ehk_sensebelt_beltids_error;
        } else if (resultCode == 0 && message.getActionType() == 1) {
            return R.string.ehk_sensebelt_beltids_action_type_1;
        } else if (resultCode == 0 && message.getActionType() == 2) {
            return R.string.ehk_sensebelt_beltids_action_type_2;
        } else if (resultCode == 0 && message.getActionType() == 3) {
            return R.string.ehk_sensebelt_beltids_action_type_3;
        } else if (resultCode == 0 && message.getActionType() == 4) {
            return R.string.ehk_sensebelt_beltids_action_type_4;
        } else if (resultCode == -131077) {
            return R.string.ehk_sensebelt_beltids_error_multiple_faces;/*多人*/
        } else if (resultCode == -131078) {
            return R.string.ehk_sensebelt_beltids_error_face_not_in_roi;/*人脸不在检测区域内*/
        } else if (resultCode == -131079) {
            return R.string.ehk_sensebelt_beltids_error_face_too_small;/*人脸太小*/
        } else if (resultCode == -131080) {
            return R.string.ehk_sensebelt_beltids_error_face_low_quality;/*低质量人脸*/
        } else if (resultCode == -131081) {
            return R.string.ehk_sensebelt_beltids_error_face_occlusion;/*人脸被遮挡*/
        } else if (resultCode == -131082) {
            return R.string.ehk_sensebelt_beltids_error_face_not_forward;/*人脸不正*/
        } else  {
            return R.string.ehk_sensebelt_beltids_error;
        }
    }
}
