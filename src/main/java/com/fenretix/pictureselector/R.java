package com.fenretix.pictureselector;

public final class R {

    private R() {
    }

    public static final class anim {
        public static final int ehk_picture_selector_left_enter_anim = 2130771996;
        public static final int ehk_picture_selector_left_exit_anim = 2130771997;
        public static final int ehk_picture_selector_push_bottom_in = 2130771998;
        public static final int ehk_picture_selector_push_bottom_out = 2130771999;

        private anim() {
        }
    }

    public static final class color {

        public static final int ehk_picture_selector_color_333333 = 2131034217;
        public static final int ehk_picture_selector_color_f74e00 = 2131034218;
        public static final int ehk_picture_selector_color_f8f8f8 = 2131034219;
        public static final int ehk_picture_selector_color_transparent00 = 2131034220;
        public static final int ehk_picture_selector_color_transparent2e = 2131034221;
        public static final int ehk_picture_selector_color_white = 2131034222;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ehk_picture_selector_selector_all_corners = 2131165343;
        public static final int ehk_picture_selector_selector_bottom_corners = 2131165344;
        public static final int ehk_picture_selector_selector_top_corners = 2131165345;
        public static final int ehk_picture_selector_shape_bottom_corners_no_selected = 2131165346;
        public static final int ehk_picture_selector_shape_bottom_corners_selected = 2131165347;
        public static final int ehk_picture_selector_shape_corners_5dp_solid_transparent00 = 2131165348;
        public static final int ehk_picture_selector_shape_corners_5dp_solid_transparent2e = 2131165349;
        public static final int ehk_picture_selector_shape_dialog_bg = 2131165350;
        public static final int ehk_picture_selector_shape_top_corners_no_selected = 2131165351;
        public static final int ehk_picture_selector_shape_top_corners_selected = 2131165352;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_album = 2131230853;
        public static final int btn_camera = 2131230854;
        public static final int btn_cancel = 2131230855;

        private id() {
        }
    }

    public static final class layout {

        public static final int ehk_picture_selector_activity = 2131427380;
        public static final int ehk_picture_selector_dialog = 2131427381;
        public static final int ehk_picture_selector_include_line_horizontal_05dp_f8f8f8 = 2131427382;

        private layout() {
        }
    }

    public static final class string {

        public static final int ehk_common_select_picture_cancel = 2131755152;
        public static final int ehk_common_select_picture_photograph = 2131755153;
        public static final int ehk_common_select_picture_select_from_album = 2131755154;
        public static final int ehk_common_select_video_shot = 2131755155;

        private string() {
        }
    }

    public static final class style {
        public static final int EhkCommonBottomDialogStyle = 2131820839;

        private style() {
        }
    }

    public static final class xml {
        public static final int ehk_picture_selector_paths = 2131951616;

        private xml() {
        }
    }
}
