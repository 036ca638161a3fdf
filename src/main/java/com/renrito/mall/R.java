package com.renrito.mall;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static final int black=0x7f050021;
        public static final int purple_200=0x7f05023b;
        public static final int purple_500=0x7f05023c;
        public static final int purple_700=0x7f05023d;
        public static final int teal_200=0x7f05024b;
        public static final int teal_700=0x7f05024c;
        public static final int white=0x7f050252;
    }
    public static final class drawable {
        private drawable() {}
        public static final int app_start_up=0x7f070056;
        public static final int ic_launcher_background=0x7f070068;
        public static final int ic_launcher_foreground=0x7f070069;
    }
    public static final class id {
        private id() {}
        public static final int mywebview=0x7f080125;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_main=0x7f0b001c;
        public static final int activity_welcome=0x7f0b001d;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher=0x7f0d0000;
        public static final int ic_launcher_round=0x7f0d0001;
        public static final int opacylogo=0x7f0d0002;
    }
    public static final class string {
        private string() {}
        public static final int app_name=0x7f0f001c;
    }
    public static final class style {
        private style() {}
        public static final int Theme_Mall=0x7f1001f4;
    }
}
