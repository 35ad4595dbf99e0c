package com.telvitec.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int black  = 0x7f030002;
        public static int violet = 0x7f030014;
        public static int mint   = 0x7f03000c;
        public static int white  = 0x7f030015;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0c0001;
        public static int city = 0x7f0c0009;
        public static int connecting = 0x7f0c000c;
        public static int connection_lost = 0x7f0c000d;
        public static int country = 0x7f0c000e;
        public static int empty_message = 0x7f0c0013;
        public static int error_send = 0x7f0c0025;
        public static int listener_feedback = 0x7f0c005c;
        public static int live = 0x7f0c005d;
        public static int message_sent = 0x7f0c009d;
        public static int name = 0x7f0c009e;
        public static int nav_content = 0x7f0c009f;
        public static int nav_more = 0x7f0c00a0;
        public static int nav_radio = 0x7f0c00a1;
        public static int nav_schedule = 0x7f0c00a2;
        public static int next_up = 0x7f0c00a4;
        public static int no_messages = 0x7f0c00a5;
        public static int no_program = 0x7f0c00a6;
        public static int now_playing = 0x7f0c00a8;
        public static int on_air = 0x7f0c00a9;
        public static int pause = 0x7f0c00aa;
        public static int play = 0x7f0c00ab;
        public static int powered_by = 0x7f0c00ac;
        public static int premium_djs = 0x7f0c00ad;
        public static int ready = 0x7f0c00b0;
        public static int reconnecting = 0x7f0c00b1;
        public static int respectful = 0x7f0c00b2;
        public static int send_message = 0x7f0c00b4;
        public static int social = 0x7f0c00b5;
        public static int sponsors = 0x7f0c00b6;
        public static int unable_to_connect = 0x7f0c00c0;
        public static int weekly_schedule = 0x7f0c00c1;
        public static int write_message = 0x7f0c00c2;
    }

    public static final class drawable {
        private drawable() {}
        public static int expologo = 0x7f050053;
        public static int culturedjlogo = 0x7f050001;
        public static int ic_calendar = 0x7f050055;
        public static int ic_headphones = 0x7f05005e;
        public static int ic_facebook = 0x7f05005d;
        public static int ic_ig = 0x7f05005f;
        public static int ic_yt = 0x7f050068;
        public static int ic_soundcloud = 0x7f050064;
        public static int ic_spotify = 0x7f050065;
        public static int ic_beatport = 0x7f050054;
        public static int ic_mixcloud = 0x7f050062;
        public static int ic_sc = 0x7f050063;
        public static int ic_email = 0x7f05005c;
        public static int ic_web = 0x7f050066;
        public static int ic_whatsapp = 0x7f050067;
        public static int ic_launcher_foreground = 0x7f050060;
        public static int ic_launcher_round = 0x7f050061;
    }

    public static final class font {
        private font() {}
        public static int cedora_regularstd = 0x7f060003;
        public static int cedora_bolditalicstd = 0x7f060000;
        public static int cedora_boldstd = 0x7f060001;
        public static int cedora_regularitalicstd = 0x7f060002;
        public static int outfit_variable = 0x7f060004;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;
    }

    public static final class xml {
        private xml() {}
        public static int provider_paths = 0x7f0f0001;
        public static int network_security_config = 0x7f0f0000;
    }
}
