package com.lansatia.dismount;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050021;
        private color() {}
    }

    public static final class layout {
        public static int main = 0x7f0b001f;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_adaptive_bg = 0x7f0c0000;
        public static int ic_adaptive_fg = 0x7f0c0001;
        public static int ic_launcher = 0x7f0c0002;
        public static int ic_launcher_round = 0x7f0c0003;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d001c;
        public static int select_picture = 0x7f0d0025;
        private string() {}
    }

    public static final class style {
        public static int StairDismount = 0x7f0e00bc;
        private style() {}
    }
}
