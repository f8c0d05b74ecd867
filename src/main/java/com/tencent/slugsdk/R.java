package com.tencent.slugsdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int slugsdk_alpha_in = 2130772031;
        public static final int slugsdk_alpha_out = 2130772032;
        public static final int slugsdk_translate_down = 2130772033;
        public static final int slugsdk_translate_in = 2130772034;
        public static final int slugsdk_translate_none = 2130772035;
        public static final int slugsdk_translate_out = 2130772036;
        public static final int slugsdk_translate_up = 2130772037;
        public static final int tga_right_in = 2130772038;
        public static final int tga_right_out = 2130772039;
        public static final int tga_video_bottom_in = 2130772040;
        public static final int tga_video_bottom_out = 2130772041;

        private anim() {
        }
    }

    public static final class color {
        public static final int slugsdk_input_text_hint = 2131034266;

        private color() {
        }
    }

    public static final class dimen {
        public static final int slugsdk_main_right_height = 2131099828;
        public static final int slugsdk_main_right_width = 2131099829;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int slugsdk_bg_border_panel_icon = 2131165409;
        public static final int slugsdk_bg_border_right_dialog = 2131165410;
        public static final int slugsdk_bg_border_top_dialog = 2131165411;
        public static final int slugsdk_bg_border_top_panel = 2131165412;
        public static final int slugsdk_bg_border_top_panel_cancel = 2131165413;
        public static final int slugsdk_bg_corners_dialog = 2131165414;
        public static final int slugsdk_bg_corners_panel = 2131165415;
        public static final int slugsdk_btn_back = 2131165416;
        public static final int slugsdk_btn_close = 2131165417;
        public static final int slugsdk_btn_group1_close = 2131165418;
        public static final int slugsdk_btn_group1_close_hover = 2131165419;
        public static final int slugsdk_btn_group1_close_style = 2131165420;
        public static final int slugsdk_btn_group1_menu = 2131165421;
        public static final int slugsdk_btn_group1_menu_hover = 2131165422;
        public static final int slugsdk_btn_group1_menu_style = 2131165423;
        public static final int slugsdk_btn_group2_close = 2131165424;
        public static final int slugsdk_btn_group2_close_hover = 2131165425;
        public static final int slugsdk_btn_group2_close_style = 2131165426;
        public static final int slugsdk_btn_group2_menu = 2131165427;
        public static final int slugsdk_btn_group2_menu_hover = 2131165428;
        public static final int slugsdk_btn_group2_menu_style = 2131165429;
        public static final int slugsdk_btn_grouping_back = 2131165430;
        public static final int slugsdk_btn_grouping_close = 2131165431;
        public static final int slugsdk_btn_refresh = 2131165432;
        public static final int slugsdk_btn_wzry_back = 2131165433;
        public static final int slugsdk_loading = 2131165434;
        public static final int slugsdk_player_controller_danma_close = 2131165435;
        public static final int slugsdk_player_controller_danma_open = 2131165436;
        public static final int slugsdk_title_user_icon = 2131165437;
        public static final int slugsdk_video_btn__play = 2131165438;
        public static final int slugsdk_video_btn_back = 2131165439;
        public static final int slugsdk_video_btn_enter_fullscreen = 2131165440;
        public static final int slugsdk_video_btn_exit_fullscreen = 2131165441;
        public static final int slugsdk_video_btn_pause = 2131165442;
        public static final int slugsdk_video_btn_progress = 2131165443;
        public static final int slugsdk_video_btn_replay = 2131165444;
        public static final int slugsdk_video_loading = 2131165445;
        public static final int slugsdk_video_loading_animation = 2131165446;
        public static final int slugsdk_video_player_seekbar_thumb = 2131165447;

        private drawable() {
        }
    }

    public static final class id {
        public static final int slugsdkVideoBackBtn = 2131231021;
        public static final int slugsdkVideoCurrentPlayTime = 2131231022;
        public static final int slugsdkVideoDefinition = 2131231023;
        public static final int slugsdkVideoDefinitionList = 2131231024;
        public static final int slugsdkVideoFullScreenBtn = 2131231025;
        public static final int slugsdkVideoProgressBar = 2131231026;
        public static final int slugsdkVideoStartPauseBtn = 2131231027;
        public static final int slugsdkVideoTitle = 2131231028;
        public static final int slugsdkVideoTotalTime = 2131231029;

        private id() {
        }
    }

    public static final class layout {
        public static final int slugsdk_video_player_controller = 2131361880;
        public static final int slugsdk_video_player_definition = 2131361881;
        public static final int slugsdk_video_player_title = 2131361882;

        private layout() {
        }
    }
}
