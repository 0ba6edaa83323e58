package jp.pririrex.shakocho;

public final class R {

    private R() {
    }

    public static final class anim {
        public static int help_activity_fade_in = 2130771997;
        public static int help_activity_fade_out = 2130771998;

        private anim() {
        }
    }

    public static final class attr {
        public static int exampleColor = 2130903496;
        public static int exampleDimension = 2130903497;
        public static int exampleDrawable = 2130903498;
        public static int exampleString = 2130903499;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int gray_400 = 2131034221;
        public static int gray_600 = 2131034222;
        public static int ic_launcher_background = 2131034225;
        public static int light_blue_400 = 2131034226;
        public static int light_blue_600 = 2131034227;
        public static int press_image = 2131034881;
        public static int white = 2131034904;

        private color() {
        }
    }

    public static final class drawable {
        public static int adbackground = 2131165304;
        public static int btn_add = 2131165310;
        public static int btn_back = 2131165311;
        public static int btn_cansel = 2131165312;
        public static int btn_cut = 2131165317;
        public static int btn_edit = 2131165318;
        public static int btn_hanten = 2131165319;
        public static int btn_hanten2 = 2131165320;
        public static int btn_info = 2131165321;
        public static int btn_next = 2131165322;
        public static int btn_ok = 2131165323;
        public static int btn_remove = 2131165328;
        public static int btn_reset = 2131165329;
        public static int btn_rotate = 2131165330;
        public static int btn_save = 2131165331;
        public static int btn_wheel = 2131165332;
        public static int btn_wheel_move = 2131165333;
        public static int btn_wheel_off = 2131165334;
        public static int btn_wheel_select = 2131165335;
        public static int btn_wheel_size = 2131165336;
        public static int car_background2 = 2131165337;
        public static int end_line = 2131165364;
        public static int help_bmp_btn = 2131165367;
        public static int help_page01 = 2131165368;
        public static int help_page02 = 2131165369;
        public static int help_page03 = 2131165370;
        public static int help_page04 = 2131165371;
        public static int help_page05 = 2131165372;
        public static int horizontal = 2131165373;
        public static int ic_launcher_background = 2131165384;
        public static int ic_launcher_foreground = 2131165385;
        public static int level_btn = 2131165395;
        public static int load_bmp_btn = 2131165396;
        public static int logo = 2131165397;
        public static int mark_level = 2131165409;
        public static int progress_custom = 2131165473;
        public static int rotate_sliderguide01 = 2131165474;
        public static int rotate_sliderguide02 = 2131165475;
        public static int slider_back = 2131165476;
        public static int slider_btn = 2131165477;
        public static int slider_btn1 = 2131165478;
        public static int slider_btn2 = 2131165479;
        public static int thumb_custom = 2131165481;
        public static int tire_c2 = 2131165482;
        public static int tire_center_marker = 2131165483;
        public static int tire_marker = 2131165484;
        public static int vertical = 2131165487;
        public static int wheel00 = 2131165488;
        public static int wheel01 = 2131165489;
        public static int wheel010 = 2131165490;
        public static int wheel011 = 2131165491;
        public static int wheel012 = 2131165492;
        public static int wheel013 = 2131165493;
        public static int wheel014 = 2131165494;
        public static int wheel015 = 2131165495;
        public static int wheel016 = 2131165496;
        public static int wheel017 = 2131165497;
        public static int wheel018 = 2131165498;
        public static int wheel019 = 2131165499;
        public static int wheel02 = 2131165500;
        public static int wheel020 = 2131165501;
        public static int wheel021 = 2131165502;
        public static int wheel022 = 2131165503;
        public static int wheel023 = 2131165504;
        public static int wheel03 = 2131165505;
        public static int wheel04 = 2131165506;
        public static int wheel05 = 2131165507;
        public static int wheel06 = 2131165508;
        public static int wheel07 = 2131165509;
        public static int wheel08 = 2131165510;
        public static int wheel09 = 2131165511;
        public static int wheel_bmp_btn = 2131165512;
        public static int wheel_guide = 2131165513;
        public static int wheel_guide_old = 2131165514;
        public static int wheel_size_guide = 2131165515;
        public static int wheel_size_guide_s = 2131165516;
        public static int wheelshadow = 2131165517;

        private drawable() {
        }
    }

    public static final class id {
        public static int IV_L = 2131230725;
        public static int IV_S = 2131230726;
        public static int adGuideline11 = 2131230792;
        public static int ad_view_container = 2131230793;
        public static int adguide = 2131230795;
        public static int btn_1st = 2131230831;
        public static int btn_2nd = 2131230832;
        public static int btn_3rd = 2131230833;
        public static int btn_4th = 2131230834;
        public static int btn_5th = 2131230835;
        public static int btn_6th = 2131230836;
        public static int btn_7th = 2131230837;
        public static int btn_8th = 2131230838;
        public static int custom_dialog_main = 2131230877;
        public static int custom_dialog_ok = 2131230878;
        public static int custom_dialog_text2 = 2131230879;
        public static int custom_dialog_title = 2131230880;
        public static int custom_dialog_title2 = 2131230881;
        public static int custom_dialog_title3 = 2131230882;
        public static int guideline = 2131230955;
        public static int guideline10 = 2131230956;
        public static int guideline11 = 2131230957;
        public static int guideline2 = 2131230958;
        public static int guideline3 = 2131230959;
        public static int guideline4 = 2131230960;
        public static int guideline5 = 2131230961;
        public static int guideline6 = 2131230962;
        public static int guideline7 = 2131230963;
        public static int guideline8 = 2131230964;
        public static int guideline9 = 2131230965;
        public static int helpImageView = 2131230967;
        public static int horizontalBtn = 2131230973;
        public static int imageView = 2131230982;
        public static int imageView3 = 2131230983;
        public static int imageView8 = 2131230984;
        public static int imageView9 = 2131230985;
        public static int infoBtn = 2131230990;
        public static int itemImageView = 2131230995;
        public static int itemMirrorImageView = 2131230996;
        public static int mainContainer = 2131231014;
        public static int mainImageView = 2131231015;
        public static int mainRootContainer = 2131231016;
        public static int mirrorBtnContainer = 2131231045;
        public static int progress = 2131231136;
        public static int progress_message = 2131231139;
        public static int rotateSeekBar = 2131231149;
        public static int rotateSliderContainer = 2131231150;
        public static int sizeSeekBar = 2131231184;
        public static int sliderContainer = 2131231188;
        public static int topHelpBtn = 2131231256;
        public static int topNextBtn = 2131231257;
        public static int topRootContainer = 2131231259;
        public static int topWheelBtn = 2131231260;
        public static int vetricalBtn = 2131231276;
        public static int wheelBtn_Container = 2131231286;
        public static int wheelEditContainer = 2131231287;
        public static int wheelEditView = 2131231288;
        public static int wheelEdotRootContainer = 2131231289;
        public static int wheelList = 2131231290;
        public static int wheelMirrorBtn = 2131231291;
        public static int wheelOriginalIndex = 2131231292;
        public static int wheelRootContainer = 2131231293;
        public static int wheelSelectBtn01 = 2131231294;
        public static int wheelSelectBtnClose = 2131231295;
        public static int wheelSelectPreviewIV = 2131231296;
        public static int wheelSelectPreviewReflectIV = 2131231297;
        public static int wheelSliderContainer = 2131231298;
        public static int wheel_edit_btn_1st = 2131231299;
        public static int wheel_edit_btn_2nd = 2131231300;
        public static int wheel_edit_btn_3rd = 2131231301;
        public static int wheel_edit_btn_4th = 2131231302;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_help = 2131427356;
        public static int activity_image_edit = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_splash = 2131427359;
        public static int activity_top = 2131427360;
        public static int activity_wheel = 2131427361;
        public static int activity_wheel_edit = 2131427362;
        public static int dialog_progress = 2131427382;
        public static int license_dialog = 2131427385;
        public static int wheel_item = 2131427449;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int SD_not_found = 2131689472;
        public static int app_name = 2131689501;
        public static int cancel = 2131689516;
        public static int confirm = 2131689539;
        public static int confirm_remove = 2131689540;
        public static int confirm_remove_wheel = 2131689541;
        public static int directory = 2131689544;
        public static int input_name = 2131689555;
        public static int licence = 2131689557;
        public static int licence_main = 2131689558;
        public static int licence_main2 = 2131689559;
        public static int licence_title = 2131689560;
        public static int logo = 2131689561;
        public static int max_wheel = 2131689600;
        public static int ok = 2131689679;
        public static int privacy_policy = 2131689685;
        public static int privacy_policy_text = 2131689686;
        public static int processing = 2131689687;
        public static int remove = 2131689688;
        public static int remove_wheel = 2131689689;
        public static int save_complete = 2131689697;
        public static int save_fail = 2131689698;
        public static int save_image = 2131689699;
        public static int wait_a_minute = 2131689707;
        public static int wheel_list_label = 2131689709;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755019;
        public static int AppTheme_FullScreen2 = 2131755020;
        public static int Base_Theme_Shakocho = 2131755130;
        public static int HelpActivityAnimation = 2131755308;
        public static int HelpActivityTheme = 2131755309;
        public static int ImageEditActivityTheme = 2131755310;
        public static int Theme_CustomDialog = 2131755566;
        public static int Theme_Shakocho = 2131755648;
        public static int Widget_AppTheme_MyView = 2131755839;

        private style() {
        }
    }

    public static final class styleable {

        public static int[] MarkView = {2130903496, 2130903497, 2130903498, 2130903499};
        public static int MarkView_exampleColor = 0;
        public static int MarkView_exampleDimension = 1;
        public static int MarkView_exampleDrawable = 2;
        public static int MarkView_exampleString = 3;

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int filepaths = 2131886082;
        public static int provider_paths = 2131886084;

        private xml() {
        }
    }
}
