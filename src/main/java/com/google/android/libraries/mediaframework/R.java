package com.google.android.libraries.mediaframework;

public final class R {

    public static final class color {
        public static final int transparent_black_hex_8 = 2131755260;
    }

    public static final class drawable {
        public static final int gmf_icon = 2130837761;
        public static final int ic_action_full_screen = 2130837766;
        public static final int ic_action_overflow = 2130837767;
        public static final int ic_action_pause = 2130837768;
        public static final int ic_action_pause_large = 2130837769;
        public static final int ic_action_play = 2130837770;
        public static final int ic_action_play_large = 2130837771;
        public static final int ic_action_return_from_full_screen = 2130837772;
        public static final int ic_launcher = 2130837835;
    }

    public static final class id {
        public static final int actions_container = 2131952388;
        public static final int bottom_chrome = 2131952390;
        public static final int fullscreen = 2131952394;
        public static final int logo_image = 2131952386;
        public static final int mediacontroller_progress = 2131952392;
        public static final int middle_section = 2131952384;
        public static final int pause = 2131952389;
        public static final int subtitles = 2131952439;
        public static final int surface_view = 2131952490;
        public static final int time_current = 2131952391;
        public static final int time_duration = 2131952393;
        public static final int top_chrome = 2131952385;
        public static final int video_title = 2131952387;
    }

    public static final class layout {
        public static final int playback_control_layer = 2130968834;
        public static final int subtitle_layer = 2130968872;
        public static final int video_surface_layer = 2130968899;
    }

    public static final class string {
        public static final int fullscreen_button = 2131427586;
        public static final int logo_image = 2131427629;
        public static final int overflow = 2131427654;
        public static final int pause = 2131427660;
        public static final int seekbar = 2131427679;
        public static final int select_an_action = 2131427681;
        public static final int time_current = 2131427699;
        public static final int time_duration = 2131427700;
    }

    public static final class style {
        public static final int DemoButton = 2131558849;
        public static final int PlayerTheme = 2131558884;
        public static final int RootTheme = 2131558915;
    }
}
