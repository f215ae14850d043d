package com.example.gmapplication;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int background = 2131165271;
        public static final int gm_logo = 2131165535;
        public static final int ic_action_name = 2131165536;
        public static final int ic_baseline_keyboard_arrow_down_24 = 2131165539;
        public static final int ic_launcher_background = 2131165543;
        public static final int ic_launcher_foreground = 2131165544;
        public static final int ic_logo = 2131165545;
        public static final int ic_stat_name = 2131165550;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_foreground = 2131492865;
        public static final int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class id {
        public static final int btn_login = 2131230882;
        public static final int btn_register = 2131230883;
        public static final int ccp = 2131230888;
        public static final int check_code_btn = 2131230894;
        public static final int descriptionTextView = 2131230928;
        public static final int done_register_btn = 2131230941;
        public static final int editTextFio = 2131230952;
        public static final int editTextSearch = 2131230953;
        public static final int editTextTextEmailAddress = 2131230954;
        public static final int edit_text = 2131230957;
        public static final int fifthDigit = 2131230968;
        public static final int firstDigit = 2131230973;
        public static final int fourthDigit = 2131230979;
        public static final int imageView = 2131231002;
        public static final int imageView2 = 2131231003;
        public static final int layout_password = 2131231017;
        public static final int list_view = 2131231027;
        public static final int password = 2131231106;
        public static final int password2 = 2131231107;
        public static final int secondDigit = 2131231158;
        public static final int sixthDigit = 2131231169;
        public static final int swipeContainer = 2131231198;
        public static final int textView = 2131231225;
        public static final int thirdDigit = 2131231240;
        public static final int timerTextView = 2131231242;
        public static final int username = 2131231263;
        public static final int username2 = 2131231264;
        public static final int webViewCalc = 2131231272;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_calc_web = 2131427356;
        public static final int activity_check_code = 2131427357;
        public static final int activity_login = 2131427358;
        public static final int activity_register = 2131427359;
        public static final int dialog_searchable_spinner = 2131427376;

        private layout() {
        }
    }

    public static final class string {
        public static final int action_register = 2131689499;
        public static final int action_sign_in = 2131689500;
        public static final int action_sign_in_short = 2131689501;
        public static final int app_name = 2131689502;
        public static final int check_code_title = 2131689509;
        public static final int city_select = 2131689511;
        public static final int dealer_register = 2131689515;
        public static final int dealer_register_btn = 2131689516;
        public static final int email_input = 2131689518;
        public static final int get_code = 2131689524;
        public static final int invalid_password = 2131689527;
        public static final int invalid_username = 2131689528;
        public static final int login_failed = 2131689530;
        public static final int prompt_login = 2131689594;
        public static final int prompt_password = 2131689595;
        public static final int promt_fio = 2131689596;
        public static final int title_activity_calc = 2131689602;
        public static final int welcome = 2131689605;

        private string() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;
        public static final int network_security_config = 2131886082;

        private xml() {
        }
    }

    public static final class style {
        public static final int Theme_GMApplication = 2131755457;
        public static final int whiteHint = 2131755762;

        private style() {
        }
    }

    public static final class color {
        public static final int GMColor = 2131034112;
        public static final int GM_color = 2131034113;
        public static final int black = 2131034147;
        public static final int dark_blue = 2131034161;
        public static final int ic_launcher_background = 2131034212;
        public static final int purple_200 = 2131034310;
        public static final int purple_500 = 2131034311;
        public static final int purple_700 = 2131034312;
        public static final int selector = 2131034320;
        public static final int teal_200 = 2131034327;
        public static final int teal_700 = 2131034328;
        public static final int white = 2131034334;
        public static final int yellow = 2131034335;

        private color() {
        }
    }
}
