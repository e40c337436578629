package com.fenretix.ocr.camera;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int vt_rotate = 0x7f0304ea;
    }

    public static final class color {
        private color() {
        }

        public static final int ehk_ocr_color_000000 = 0x7f050062;
        public static final int ehk_ocr_color_afff = 0x7f050063;
        public static final int ehk_ocr_color_blue = 0x7f050064;
        public static final int ehk_ocr_preview_mock = 0x7f050065;
        public static final int ehk_ocr_whiteColorPrimaryDark = 0x7f050066;
        public static final int ehk_ocr_white_d0 = 0x7f050067;
        public static final int ehk_ocr_windowBackground = 0x7f050068;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ehk_ocr_icon_back_white = 0x7f070090;
        public static final int ehk_ocr_icon_camera_close = 0x7f070091;
        public static final int ehk_ocr_icon_camera_flash_auto = 0x7f070092;
        public static final int ehk_ocr_icon_camera_flash_off = 0x7f070093;
        public static final int ehk_ocr_icon_camera_flash_on = 0x7f070094;
        public static final int ehk_ocr_icon_camera_left_bottom = 0x7f070095;
        public static final int ehk_ocr_icon_camera_left_top = 0x7f070096;
        public static final int ehk_ocr_icon_camera_right_bottom = 0x7f070097;
        public static final int ehk_ocr_icon_camera_right_top = 0x7f070098;
        public static final int ehk_ocr_icon_camera_take = 0x7f070099;
        public static final int ehk_ocr_icon_id_card_add = 0x7f07009a;
        public static final int ehk_ocr_icon_idcard_national_emblem = 0x7f07009b;
        public static final int ehk_ocr_icon_idcard_national_emblem_port = 0x7f07009c;
        public static final int ehk_ocr_icon_idcard_portrait = 0x7f07009d;
        public static final int ehk_ocr_icon_idcard_portrait_port = 0x7f07009e;
    }

    public static final class id {
        private id() {
        }

        public static final int ehk_orc_back_btn = 0x7f08010d;
        public static final int ehk_orc_bank_img = 0x7f08010e;
        public static final int ehk_orc_bottom_placeholder = 0x7f08010f;
        public static final int ehk_orc_camera_close_btn = 0x7f080110;
        public static final int ehk_orc_camera_crop_hint_tv = 0x7f080111;
        public static final int ehk_orc_camera_crop_rect = 0x7f080112;
        public static final int ehk_orc_camera_crop_rect_img = 0x7f080113;
        public static final int ehk_orc_camera_flash_btn = 0x7f080114;
        public static final int ehk_orc_camera_option_vs = 0x7f080115;
        public static final int ehk_orc_camera_preview = 0x7f080116;
        public static final int ehk_orc_camera_result_cancel_btn = 0x7f080117;
        public static final int ehk_orc_camera_result_finish_btn = 0x7f080118;
        public static final int ehk_orc_camera_take_btn = 0x7f080119;
        public static final int ehk_orc_left_placeholder = 0x7f08011a;
        public static final int ehk_orc_national_emblem_img = 0x7f08011b;
        public static final int ehk_orc_portrait_face_img = 0x7f08011c;
        public static final int ehk_orc_right_placeholder = 0x7f08011d;
        public static final int ehk_orc_root_layout = 0x7f08011e;
        public static final int ehk_orc_top_placeholder = 0x7f08011f;
        public static final int img_crop = 0x7f08017c;
        public static final int overlay_crop = 0x7f08021d;
    }

    public static final class layout {
        private layout() {
        }

        public static final int ehk_ocr_activity_camera = 0x7f0b0032;
        public static final int ehk_ocr_crop_image_view = 0x7f0b0033;
    }

    public static final class string {
        private string() {
        }

        public static final int ehk_ocr_bank_card_tip = 0x7f100094;
        public static final int ehk_ocr_crop_fail = 0x7f100095;
        public static final int ehk_ocr_identity_card_tip = 0x7f100096;
        public static final int ehk_ocr_no_flash = 0x7f100097;
        public static final int ehk_ocr_only_supports_full_screen = 0x7f100098;
        public static final int ehk_ocr_result_cancel = 0x7f100099;
        public static final int ehk_ocr_result_ok = 0x7f10009a;
        public static final int ehk_ocr_text_reopen_camera_hint = 0x7f10009b;
        public static final int ehk_ocr_text_try_again_take_photo_hint = 0x7f10009c;
        public static final int ehk_ocr_text_unable_use_ocr_camera_need_permissions = 0x7f10009d;
        public static final int ehk_ocr_title_ocr_camera = 0x7f10009e;
        public static final int ehk_ocr_touch_to_focus = 0x7f10009f;
    }

    public static final class style {
        private style() {
        }

        public static final int EhkOcrTheme = 0x7f110128;
        public static final int EhkOcrTheme_Base = 0x7f110129;
        public static final int EhkOcrTheme_Custom = 0x7f11012a;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] VerticalTextView = {0x7f0304ea};
        public static final int VerticalTextView_vt_rotate = 0;
    }
}
