package com.calnorix.library;

public final class R {

    public static final class attr {

        public static final int buttonColor = 2130772174;
        public static final int buttonRaised = 2130772175;
        public static final int select_dialog_multichoice = 2130772003;
        public static final int select_dialog_singlechoice = 2130772004;
    }

    public static final class array {

        public static final int xwalk_resources_list = 2131296269;
    }

    public static final class color {

        public static final int color_picker_background_color = 2131624028;
        public static final int color_picker_border_color = 2131624029;
        public static final int dropdown_dark_divider_color = 2131624083;
        public static final int dropdown_divider_color = 2131624084;
    }

    public static final class dimen {

        public static final int color_button_height = 2131362010;
        public static final int color_picker_gradient_margin = 2131362011;
        public static final int config_min_scaling_span = 2131362034;
        public static final int config_min_scaling_touch_major = 2131362035;
        public static final int dropdown_item_divider_height = 2131362059;
        public static final int dropdown_item_height = 2131362060;
        public static final int keyboard_accessory_chip_height = 2131362071;
        public static final int keyboard_accessory_half_padding = 2131362072;
        public static final int keyboard_accessory_height = 2131362073;
        public static final int keyboard_accessory_padding = 2131362074;
        public static final int keyboard_accessory_text_size = 2131362075;
        public static final int link_preview_overlay_radius = 2131362077;
    }

    public static final class drawable {

        public static final int autofill_chip_inset = 2130837601;
        public static final int bubble = 2130837629;
        public static final int bubble_arrow_up = 2130837630;
        public static final int button_borderless_compat = 2130837631;
        public static final int button_compat = 2130837632;
        public static final int button_compat_shape = 2130837633;
        public static final int color_button_background = 2130837655;
        public static final int color_picker_advanced_select_handle = 2130837656;
        public static final int color_picker_border = 2130837657;
        public static final int dropdown_label_color = 2130837734;
        public static final int dropdown_popup_background = 2130837735;
        public static final int dropdown_popup_background_down = 2130837736;
        public static final int dropdown_popup_background_up = 2130837737;
        public static final int ic_menu_share_holo_light = 2130837961;
        public static final int ic_search = 2130838034;
        public static final int ic_warning = 2130838094;
        public static final int ondemand_overlay = 2130838159;
        public static final int verify_checkmark = 2130838259;
    }

    public static final class id {

        public static final int ampm = 2131689880;
        public static final int arrow_image = 2131689949;
        public static final int autofill_keyboard_accessory_item_label = 2131689669;
        public static final int autofill_keyboard_accessory_item_sublabel = 2131689670;
        public static final int color_button_swatch = 2131689967;
        public static final int color_picker_advanced = 2131689697;
        public static final int color_picker_simple = 2131689698;
        public static final int date_picker = 2131689748;
        public static final int date_time_suggestion = 2131689750;
        public static final int date_time_suggestion_label = 2131689752;
        public static final int date_time_suggestion_value = 2131689751;
        public static final int download_service_notification = 2131689478;
        public static final int dropdown_icon = 2131689768;
        public static final int dropdown_label = 2131689766;
        public static final int dropdown_label_wrapper = 2131689765;
        public static final int dropdown_sublabel = 2131689767;
        public static final int dropdown_popup_window = 2131689479;
        public static final int gradient = 2131689695;
        public static final int gradient_border = 2131689694;
        public static final int hour = 2131689734;
        public static final int icon_view = 2131689839;
        public static final int main_text = 2131689950;
        public static final int milli = 2131689879;
        public static final int minute = 2131689735;
        public static final int more_colors_button = 2131689700;
        public static final int more_colors_button_border = 2131689699;
        public static final int pickers = 2131689944;
        public static final int position_in_year = 2131689945;
        public static final int second = 2131689877;
        public static final int second_colon = 2131689876;
        public static final int second_dot = 2131689878;
        public static final int seek_bar = 2131689696;
        public static final int select_action_menu_copy = 2131689971;
        public static final int select_action_menu_cut = 2131689970;
        public static final int select_action_menu_paste = 2131689972;
        public static final int select_action_menu_select_all = 2131689974;
        public static final int select_action_menu_share = 2131689973;
        public static final int select_action_menu_text_processing_menus = 2131689975;
        public static final int select_action_menu_web_search = 2131689976;
        public static final int selected_color_view = 2131689702;
        public static final int selected_color_view_border = 2131689701;
        public static final int sub_text = 2131689951;
        public static final int text = 2131689693;
        public static final int text_wrapper = 2131689948;
        public static final int time_picker = 2131689749;
        public static final int title = 2131689575;
        public static final int top_view = 2131689947;
        public static final int year = 2131689946;
    }

    public static final class layout {

        public static final int autofill_keyboard_accessory_icon = 2130903078;
        public static final int autofill_keyboard_accessory_item = 2130903079;
        public static final int color_picker_advanced_component = 2130903083;
        public static final int color_picker_dialog_content = 2130903084;
        public static final int color_picker_dialog_title = 2130903085;
        public static final int date_time_picker_dialog = 2130903100;
        public static final int date_time_suggestion = 2130903101;
        public static final int dropdown_item = 2130903116;
        public static final int multi_field_time_picker_dialog = 2130903145;
        public static final int two_field_date_picker = 2130903185;
        public static final int validation_message_bubble = 2130903186;
    }

    public static final class menu {

        public static final int select_action_menu = 2131755011;
    }

    public static final class raw {

        public static final int empty = 2131165184;
        public static final int icudtl = 2131165185;
        public static final int launch_screen_api = 2131165186;
        public static final int wifidirect_api = 2131165188;
        public static final int xwalk = 2131165189;
        public static final int xwalk_100_percent = 2131165190;
    }

    public static final class string {

        public static final int accessibility_date_picker_month = 2131230797;
        public static final int accessibility_date_picker_week = 2131230798;
        public static final int accessibility_date_picker_year = 2131230799;
        public static final int accessibility_datetime_picker_date = 2131230800;
        public static final int accessibility_datetime_picker_time = 2131230801;
        public static final int accessibility_time_picker_ampm = 2131230802;
        public static final int accessibility_time_picker_hour = 2131230803;
        public static final int accessibility_time_picker_milli = 2131230804;
        public static final int accessibility_time_picker_minute = 2131230805;
        public static final int accessibility_time_picker_second = 2131230806;
        public static final int actionbar_share = 2131230807;
        public static final int actionbar_textselection_title = 2131230808;
        public static final int actionbar_web_search = 2131230809;
        public static final int autofill_keyboard_accessory_content_description = 2131230810;
        public static final int autofill_popup_content_description = 2131230811;
        public static final int color_picker_button_black = 2131230812;
        public static final int color_picker_button_blue = 2131230813;
        public static final int color_picker_button_cancel = 2131230814;
        public static final int color_picker_button_cyan = 2131230815;
        public static final int color_picker_button_green = 2131230816;
        public static final int color_picker_button_magenta = 2131230817;
        public static final int color_picker_button_more = 2131230818;
        public static final int color_picker_button_red = 2131230819;
        public static final int color_picker_button_set = 2131230820;
        public static final int color_picker_button_white = 2131230821;
        public static final int color_picker_button_yellow = 2131230822;
        public static final int color_picker_dialog_title = 2131230823;
        public static final int color_picker_hue = 2131230824;
        public static final int color_picker_saturation = 2131230825;
        public static final int color_picker_value = 2131230826;
        public static final int copy_to_clipboard_failure_message = 2131230827;
        public static final int crosswalk_install_title = 2131231116;
        public static final int date_picker_dialog_clear = 2131230828;
        public static final int date_picker_dialog_other_button_label = 2131230829;
        public static final int date_picker_dialog_set = 2131230830;
        public static final int date_picker_dialog_title = 2131230831;
        public static final int date_time_picker_dialog_title = 2131230832;
        public static final int decompression_progress_message = 2131231117;
        public static final int download_already_exists_toast = 2131231121;
        public static final int download_failed_message = 2131231122;
        public static final int download_failed_toast = 2131231123;
        public static final int download_finished_toast = 2131231124;
        public static final int download_no_permission_toast = 2131231125;
        public static final int download_progress_message = 2131231126;
        public static final int download_start_toast = 2131231127;
        public static final int google_play_store = 2131231149;
        public static final int http_auth_log_in = 2131231151;
        public static final int http_auth_password = 2131231152;
        public static final int http_auth_title = 2131231153;
        public static final int http_auth_user_name = 2131231154;
        public static final int js_alert_title = 2131231156;
        public static final int js_confirm_title = 2131231157;
        public static final int js_prompt_title = 2131231158;
        public static final int low_memory_error = 2131230833;
        public static final int media_player_error_button = 2131230834;
        public static final int media_player_error_text_invalid_progressive_playback = 2131230835;
        public static final int media_player_error_text_unknown = 2131230836;
        public static final int media_player_error_title = 2131230837;
        public static final int media_player_loading_video = 2131230838;
        public static final int month_picker_dialog_title = 2131230839;
        public static final int opening_file_error = 2131230840;
        public static final int password_generation_popup_content_description = 2131230841;
        public static final int profiler_error_toast = 2131230842;
        public static final int profiler_no_storage_toast = 2131230843;
        public static final int profiler_started_toast = 2131230844;
        public static final int profiler_stopped_toast = 2131230845;
        public static final int select_store_message = 2131231175;
        public static final int ssl_alert_title = 2131231177;
        public static final int ssl_error_deny_request = 2131231178;
        public static final int startup_architecture_mismatch_message = 2131231179;
        public static final int startup_architecture_mismatch_title = 2131231180;
        public static final int startup_newer_version_message = 2131231181;
        public static final int startup_newer_version_title = 2131231182;
        public static final int startup_not_found_message = 2131231183;
        public static final int startup_not_found_title = 2131231184;
        public static final int startup_older_version_message = 2131231185;
        public static final int startup_older_version_title = 2131231186;
        public static final int startup_signature_check_error_message = 2131231187;
        public static final int startup_signature_check_error_title = 2131231188;
        public static final int time_picker_dialog_am = 2131230846;
        public static final int time_picker_dialog_hour_minute_separator = 2131230847;
        public static final int time_picker_dialog_minute_second_separator = 2131230848;
        public static final int time_picker_dialog_pm = 2131230849;
        public static final int time_picker_dialog_second_subsecond_separator = 2131230850;
        public static final int time_picker_dialog_title = 2131230851;
        public static final int unsupported_store_message = 2131231195;
        public static final int updating_chrome = 2131230852;
        public static final int week_picker_dialog_title = 2131230853;
        public static final int xwalk_cancel = 2131231199;
        public static final int xwalk_close = 2131231200;
        public static final int xwalk_continue = 2131231201;
        public static final int xwalk_get_crosswalk = 2131231202;
        public static final int xwalk_retry = 2131231203;
    }

    public static final class style {

        public static final int ButtonCompat = 2131427403;
        public static final int ButtonCompatBase = 2131427404;
        public static final int ButtonCompatBorderless = 2131427405;
        public static final int ButtonCompatBorderlessOverlay = 2131427406;
        public static final int ButtonCompatOverlay = 2131427407;
        public static final int DropdownPopupWindow = 2131427408;
        public static final int SelectActionMenuShare = 2131427423;
        public static final int SelectActionMenuWebSearch = 2131427424;
        public static final int SelectPopupDialog = 2131427425;
    }

    public static final class styleable {
        public static final int[] ButtonCompat = {2130772174, 2130772175};
        public static final int ButtonCompat_buttonColor = 0;
        public static final int ButtonCompat_buttonRaised = 1;
    }
}
