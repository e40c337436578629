package com.fenretix.sensebelt;

/**
 * 库资源表
 */
public final class R {

    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int circle = 2131230907;
        public static final int rect = 2131231311;

    }
    public static final class attr {

        private attr() {

        }

        public static final int mask_color = 2130903778;
        public static final int target_mask_corner_bottom_left = 2130904131;
        public static final int target_mask_corner_bottom_right = 2130904132;
        public static final int target_mask_corner_top_left = 2130904133;
        public static final int target_mask_corner_top_right = 2130904134;
        public static final int target_restrict_area_shape = 2130904135;
        public static final int target_restrict_circle_radius = 2130904136;
        public static final int target_restrict_rect_height = 2130904137;
        public static final int target_restrict_rect_round_radius = 2130904138;
        public static final int target_restrict_rect_width = 2130904139;
    }

    public static final class string {

        private string() {
        }

        public static final int ehk_baltIds_result_reason_code_0 = 2131755115;
        public static final int ehk_baltIds_result_reason_code_default = 2131755116;
        public static final int ehk_baltIds_result_reason_code_minus_1 = 2131755117;

        public static final int ehk_baltIds_result_reason_code_minus_2 = 2131755147;
        public static final int ehk_baltIds_result_reason_code_minus_3 = 2131755148;

        public static final int ehk_baltIds_result_reason_code_minus_65537 = 2131755149;
        public static final int ehk_baltIds_result_reason_code_minus_65538 = 2131755150;

        public static final int ehk_baltIds_result_reason_code_minus_131073 = 2131755118;
        public static final int ehk_baltIds_result_reason_code_minus_131074 = 2131755119;
        public static final int ehk_baltIds_result_reason_code_minus_131075 = 2131755120;
        public static final int ehk_baltIds_result_reason_code_minus_131076 = 2131755121;
        public static final int ehk_baltIds_result_reason_code_minus_131077 = 2131755122;
        public static final int ehk_baltIds_result_reason_code_minus_131078 = 2131755123;
        public static final int ehk_baltIds_result_reason_code_minus_131079 = 2131755124;
        public static final int ehk_baltIds_result_reason_code_minus_131080 = 2131755125;
        public static final int ehk_baltIds_result_reason_code_minus_131081 = 2131755126;
        public static final int ehk_baltIds_result_reason_code_minus_131082 = 2131755127;
        public static final int ehk_baltIds_result_reason_code_minus_131083 = 2131755128;
        public static final int ehk_baltIds_result_reason_code_minus_131084 = 2131755129;
        public static final int ehk_baltIds_result_reason_code_minus_131085 = 2131755130;
        public static final int ehk_baltIds_result_reason_code_minus_131086 = 2131755131;
        public static final int ehk_baltIds_result_reason_code_minus_131087 = 2131755132;
        public static final int ehk_baltIds_result_reason_code_minus_131088 = 2131755133;
        public static final int ehk_baltIds_result_reason_code_minus_131089 = 2131755134;
        public static final int ehk_baltIds_result_reason_code_minus_131090 = 2131755135;
        public static final int ehk_baltIds_result_reason_code_minus_131091 = 2131755136;
        public static final int ehk_baltIds_result_reason_code_minus_131092 = 2131755137;
        public static final int ehk_baltIds_result_reason_code_minus_131093 = 2131755138;
        public static final int ehk_baltIds_result_reason_code_minus_131094 = 2131755139;
        public static final int ehk_baltIds_result_reason_code_minus_131095 = 2131755140;
        public static final int ehk_baltIds_result_reason_code_minus_131096 = 2131755141;
        public static final int ehk_baltIds_result_reason_code_minus_131097 = 2131755142;
        public static final int ehk_baltIds_result_reason_code_minus_131098 = 2131755143;
        public static final int ehk_baltIds_result_reason_code_minus_131099 = 2131755144;
        public static final int ehk_baltIds_result_reason_code_minus_131100 = 2131755145;
        public static final int ehk_baltIds_result_reason_code_minus_131101 = 2131755146;

        public static final int ehk_baltIds_result_reason_code_portrait_capture_failed = 2131755151;
        public static final int ehk_sensebelt_beltids_action_type_0 = 2131755195;
        public static final int ehk_sensebelt_beltids_action_type_1 = 2131755196;
        public static final int ehk_sensebelt_beltids_action_type_2 = 2131755197;
        public static final int ehk_sensebelt_beltids_action_type_3 = 2131755198;
        public static final int ehk_sensebelt_beltids_action_type_4 = 2131755199;
        public static final int ehk_sensebelt_beltids_error = 2131755200;
        public static final int ehk_sensebelt_beltids_error_face_low_quality = 2131755201;
        public static final int ehk_sensebelt_beltids_error_face_not_forward = 2131755202;
        public static final int ehk_sensebelt_beltids_error_face_not_in_roi = 2131755203;
        public static final int ehk_sensebelt_beltids_error_face_occlusion = 2131755204;
        public static final int ehk_sensebelt_beltids_error_face_too_small = 2131755205;
        public static final int ehk_sensebelt_beltids_error_multiple_faces = 2131755206;
    }

    public static final class styleable {

        public static final int[] EhkBaltIdsOverlayView = new int[]{
                R.attr.mask_color,
                R.attr.target_mask_corner_bottom_left,
                R.attr.target_mask_corner_bottom_right,
                R.attr.target_mask_corner_top_left,
                R.attr.target_mask_corner_top_right,
                R.attr.target_restrict_area_shape,
                R.attr.target_restrict_circle_radius,
                R.attr.target_restrict_rect_height,
                R.attr.target_restrict_rect_round_radius,
                R.attr.target_restrict_rect_width
        };

        public static final int EhkBaltIdsOverlayView_mask_color = 0;//细节-->对应具体attr

        public static final int EhkBaltIdsOverlayView_target_mask_corner_bottom_left = 1;
        public static final int EhkBaltIdsOverlayView_target_mask_corner_bottom_right = 2;
        public static final int EhkBaltIdsOverlayView_target_mask_corner_top_left = 3;
        public static final int EhkBaltIdsOverlayView_target_mask_corner_top_right = 4;
        public static final int EhkBaltIdsOverlayView_target_restrict_area_shape = 5;
        public static final int EhkBaltIdsOverlayView_target_restrict_circle_radius = 6;
        public static final int EhkBaltIdsOverlayView_target_restrict_rect_height = 7;
        public static final int EhkBaltIdsOverlayView_target_restrict_rect_round_radius = 8;
        public static final int EhkBaltIdsOverlayView_target_restrict_rect_width = 9;

        private styleable() {
        }
    }

}
