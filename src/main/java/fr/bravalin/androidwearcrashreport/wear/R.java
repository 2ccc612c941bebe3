package fr.bravalin.androidwearcrashreport.wear;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130968666;
        public static final int circleCrop = 2130968673;
        public static final int colorScheme = 2130968698;
        public static final int imageAspectRatio = 2130968774;
        public static final int imageAspectRatioAdjust = 2130968775;
        public static final int scopeUris = 2130968884;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099704;
        public static final int common_google_signin_btn_text_dark_default = 2131099705;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099706;
        public static final int common_google_signin_btn_text_dark_focused = 2131099707;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099708;
        public static final int common_google_signin_btn_text_light = 2131099709;
        public static final int common_google_signin_btn_text_light_default = 2131099710;
        public static final int common_google_signin_btn_text_light_disabled = 2131099711;
        public static final int common_google_signin_btn_text_light_focused = 2131099712;
        public static final int common_google_signin_btn_text_light_pressed = 2131099713;
        public static final int common_google_signin_btn_tint = 2131099714;

        private color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131231046;
        public static final int common_google_signin_btn_icon_dark = 2131231047;
        public static final int common_google_signin_btn_icon_dark_focused = 2131231048;
        public static final int common_google_signin_btn_icon_dark_normal = 2131231049;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131231050;
        public static final int common_google_signin_btn_icon_disabled = 2131231051;
        public static final int common_google_signin_btn_icon_light = 2131231052;
        public static final int common_google_signin_btn_icon_light_focused = 2131231053;
        public static final int common_google_signin_btn_icon_light_normal = 2131231054;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131231055;
        public static final int common_google_signin_btn_text_dark = 2131231056;
        public static final int common_google_signin_btn_text_dark_focused = 2131231057;
        public static final int common_google_signin_btn_text_dark_normal = 2131231058;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131231059;
        public static final int common_google_signin_btn_text_disabled = 2131231060;
        public static final int common_google_signin_btn_text_light = 2131231061;
        public static final int common_google_signin_btn_text_light_focused = 2131231062;
        public static final int common_google_signin_btn_text_light_normal = 2131231063;
        public static final int common_google_signin_btn_text_light_normal_background = 2131231064;
        public static final int googleg_disabled_color_18 = 2131231073;
        public static final int googleg_standard_color_18 = 2131231074;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131361839;
        public static final int adjust_width = 2131361840;
        public static final int auto = 2131361846;
        public static final int center = 2131361856;
        public static final int dark = 2131361905;
        public static final int icon_only = 2131361946;
        public static final int light = 2131361969;
        public static final int none = 2131361990;
        public static final int normal = 2131361991;
        public static final int radio = 2131362006;
        public static final int standard = 2131362059;
        public static final int text = 2131362067;
        public static final int text2 = 2131362068;
        public static final int wide = 2131362141;
        public static final int wrap_content = 2131362151;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427338;

        private integer() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131820621;
        public static final int common_google_play_services_enable_text = 2131820622;
        public static final int common_google_play_services_enable_title = 2131820623;
        public static final int common_google_play_services_install_button = 2131820624;
        public static final int common_google_play_services_install_text = 2131820625;
        public static final int common_google_play_services_install_title = 2131820626;
        public static final int common_google_play_services_notification_channel_name = 2131820627;
        public static final int common_google_play_services_notification_ticker = 2131820628;
        public static final int common_google_play_services_unknown_issue = 2131820629;
        public static final int common_google_play_services_unsupported_text = 2131820630;
        public static final int common_google_play_services_update_button = 2131820631;
        public static final int common_google_play_services_update_text = 2131820632;
        public static final int common_google_play_services_update_title = 2131820633;
        public static final int common_google_play_services_updating_text = 2131820634;
        public static final int common_google_play_services_wear_update_text = 2131820635;
        public static final int common_open_on_phone = 2131820636;
        public static final int common_signin_button_text = 2131820637;
        public static final int common_signin_button_text_long = 2131820638;

        private string() {
        }
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = {2130968673, 2130968774, 2130968775};
        public static final int[] SignInButton = {2130968666, 2130968698, 2130968884};

        private styleable() {
        }
    }

    private R() {
    }
}
