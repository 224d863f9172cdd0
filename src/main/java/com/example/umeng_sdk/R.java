package com.example.umeng_sdk;

public final class R {
    public static final class drawable {
        public static final int umeng_common_gradient_green = 0x7f0200bb;
        public static final int umeng_common_gradient_orange = 0x7f0200bc;
        public static final int umeng_common_gradient_red = 0x7f0200bd;
        public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f020148;
        public static final int umeng_update_btn_check_off_holo_light = 0x7f020149;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f02014a;
        public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f02014b;
        public static final int umeng_update_btn_check_on_holo_light = 0x7f02014c;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f02014d;
        public static final int umeng_update_button_cancel_bg_focused = 0x7f02014e;
        public static final int umeng_update_button_cancel_bg_normal = 0x7f02014f;
        public static final int umeng_update_button_cancel_bg_selector = 0x7f020150;
        public static final int umeng_update_button_cancel_bg_tap = 0x7f020151;
        public static final int umeng_update_button_check_selector = 0x7f020152;
        public static final int umeng_update_button_close_bg_selector = 0x7f020153;
        public static final int umeng_update_button_ok_bg_focused = 0x7f020154;
        public static final int umeng_update_button_ok_bg_normal = 0x7f020155;
        public static final int umeng_update_button_ok_bg_selector = 0x7f020156;
        public static final int umeng_update_button_ok_bg_tap = 0x7f020157;
        public static final int umeng_update_close_bg_normal = 0x7f020158;
        public static final int umeng_update_close_bg_tap = 0x7f020159;
        public static final int umeng_update_dialog_bg = 0x7f02015a;
        public static final int umeng_update_title_bg = 0x7f02015b;
        public static final int umeng_update_wifi_disable = 0x7f02015c;
    }
    public static final class id {
        public static final int umeng_common_icon_view = 0x7f0a00d7;
        public static final int umeng_common_notification = 0x7f0a00db;
        public static final int umeng_common_notification_controller = 0x7f0a00d8;
        public static final int umeng_common_progress_bar = 0x7f0a00de;
        public static final int umeng_common_progress_text = 0x7f0a00dd;
        public static final int umeng_common_rich_notification_cancel = 0x7f0a00da;
        public static final int umeng_common_rich_notification_continue = 0x7f0a00d9;
        public static final int umeng_common_title = 0x7f0a00dc;
        public static final int umeng_update_content = 0x7f0a0155;
        public static final int umeng_update_id_cancel = 0x7f0a0158;
        public static final int umeng_update_id_check = 0x7f0a0156;
        public static final int umeng_update_id_close = 0x7f0a0154;
        public static final int umeng_update_id_ignore = 0x7f0a0159;
        public static final int umeng_update_id_ok = 0x7f0a0157;
        public static final int umeng_update_wifi_indicator = 0x7f0a0153;
    }
    public static final class layout {
        public static final int umeng_common_download_notification = 0x7f03003b;
        public static final int umeng_update_dialog = 0x7f03005a;
    }
    public static final class string {
        public static final int UMAppUpdate = 0x7f08008c;
        public static final int UMBreak_Network = 0x7f080084;
        public static final int UMDialog_InstallAPK = 0x7f080090;
        public static final int UMGprsCondition = 0x7f08008a;
        public static final int UMIgnore = 0x7f08008e;
        public static final int UMNewVersion = 0x7f080086;
        public static final int UMNotNow = 0x7f08008d;
        public static final int UMTargetSize = 0x7f080089;
        public static final int UMToast_IsUpdating = 0x7f08008f;
        public static final int UMUpdateCheck = 0x7f080091;
        public static final int UMUpdateContent = 0x7f080087;
        public static final int UMUpdateNow = 0x7f08008b;
        public static final int UMUpdateSize = 0x7f080088;
        public static final int UMUpdateTitle = 0x7f080085;
        public static final int umeng_common_action_cancel = 0x7f080079;
        public static final int umeng_common_action_continue = 0x7f080078;
        public static final int umeng_common_action_info_exist = 0x7f080075;
        public static final int umeng_common_action_pause = 0x7f080077;
        public static final int umeng_common_download_failed = 0x7f08007f;
        public static final int umeng_common_download_finish = 0x7f080080;
        public static final int umeng_common_download_notification_prefix = 0x7f08007a;
        public static final int umeng_common_icon = 0x7f080083;
        public static final int umeng_common_info_interrupt = 0x7f080076;
        public static final int umeng_common_network_break_alert = 0x7f08007e;
        public static final int umeng_common_patch_finish = 0x7f080081;
        public static final int umeng_common_pause_notification_prefix = 0x7f08007b;
        public static final int umeng_common_silent_download_finish = 0x7f080082;
        public static final int umeng_common_start_download_notification = 0x7f08007c;
        public static final int umeng_common_start_patch_notification = 0x7f08007d;
    }
}
