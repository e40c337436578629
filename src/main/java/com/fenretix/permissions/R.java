package com.fenretix.permissions;

@SuppressWarnings("unused")
public final class R {
    private R() {
    }

    public static final class id {
        public static final int ehk_permission_tag_go_grant = 2131231008;

        private id() {
        }
    }

    public static final class style {
        public static final int EhkPermissionsRequestPageStyle = 2131820843;

        private style() {
        }
    }

    public static final class string {
        public static final int ehk_permissions_txt_activity_recognition = 2131755168;
        public static final int ehk_permissions_txt_again_grant_camera_permissions = 2131755169;
        public static final int ehk_permissions_txt_again_grant_storage_permissions = 2131755170;
        public static final int ehk_permissions_txt_app_needs_acquired = 2131755171;
        public static final int ehk_permissions_txt_calendar = 2131755172;
        public static final int ehk_permissions_txt_call_log = 2131755173;
        public static final int ehk_permissions_txt_camera = 2131755174;
        public static final int ehk_permissions_txt_contacts = 2131755175;
        public static final int ehk_permissions_txt_default_permission = 2131755176;
        public static final int ehk_permissions_txt_deny = 2131755177;
        public static final int ehk_permissions_txt_go_grant = 2131755178;
        public static final int ehk_permissions_txt_go_grant_permissions = 2131755179;
        public static final int ehk_permissions_txt_location = 2131755180;
        public static final int ehk_permissions_txt_microphone = 2131755181;
        public static final int ehk_permissions_txt_nearby_devices = 2131755182;
        public static final int ehk_permissions_txt_need_to_grant_permissions = 2131755183;
        public static final int ehk_permissions_txt_notifications = 2131755184;
        public static final int ehk_permissions_txt_phone = 2131755185;
        public static final int ehk_permissions_txt_pick = 2131755186;
        public static final int ehk_permissions_txt_read_media_aural = 2131755187;
        public static final int ehk_permissions_txt_read_media_visual = 2131755188;
        public static final int ehk_permissions_txt_refuse_ask_no_more = 2131755189;
        public static final int ehk_permissions_txt_related_features_will_no_longer_be_supported = 2131755190;
        public static final int ehk_permissions_txt_sensors = 2131755191;
        public static final int ehk_permissions_txt_sms = 2131755192;
        public static final int ehk_permissions_txt_storage = 2131755193;
        public static final int ehk_permissions_txt_understood = 2131755194;

        private string() {
        }
    }
}
