package uk.co.velletro.ftpclient;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f090001;
        private string() {}
    }

    public static final class color {
        public static int ist_bg = 0x7f020005;
        public static int ist_title_bg = 0x7f02000b;
        public static int ist_accent = 0x7f020004;
        public static int ist_sec_fill = 0x7f020007;
        public static int ist_sec_border = 0x7f020006;
        public static int ist_text = 0x7f020009;
        public static int ist_text_dim = 0x7f02000a;
        public static int ist_strip_bg = 0x7f020008;
        private color() {}
    }

    public static final class drawable {
        public static int splash_bg = 0x7f040014;
        public static int splash = 0x7f040013;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        private mipmap() {}
    }

    public static final class style {
        public static int Theme_IstFtpClient = 0x7f0a000a;
        private style() {}
    }
}
