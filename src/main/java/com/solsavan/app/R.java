package com.solsavan.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int bg_base   = 0x7f030003;
        public static int accent    = 0x7f030000;
    }

    public static final class drawable {
        private drawable() {}
        public static int avatar_abuela         = 0x7f050001;
        public static int avatar_abuelo         = 0x7f050002;
        public static int avatar_bebe           = 0x7f050003;
        public static int avatar_gato           = 0x7f050004;
        public static int avatar_joven_el       = 0x7f050005;
        public static int avatar_joven_ella     = 0x7f050006;
        public static int avatar_lobo           = 0x7f050007;
        public static int avatar_madre          = 0x7f050008;
        public static int avatar_nina           = 0x7f050009;
        public static int avatar_nino           = 0x7f05000a;
        public static int avatar_padre          = 0x7f05000b;
        public static int avatar_perro          = 0x7f05000c;
        public static int avatar_tigger         = 0x7f05000d;
        public static int tv_banner             = 0x7f050073;
        public static int ic_launcher_foreground = 0x7f050065;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher       = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0002;
        public static int ic_launcher_foreground = 0x7f0a0001;
    }

    public static final class string {
        private string() {}
        public static int app_name               = 0x7f0c000a;
        public static int activation_title       = 0x7f0c0008;
        public static int activation_subtitle    = 0x7f0c0007;
        public static int activation_code_hint   = 0x7f0c0001;
        public static int activation_button      = 0x7f0c0000;
        public static int activation_device_id   = 0x7f0c0002;
        public static int activation_error_empty = 0x7f0c0003;
        public static int activation_error_format = 0x7f0c0004;
        public static int activation_error_invalid = 0x7f0c0005;
        public static int activation_loading     = 0x7f0c0006;
        public static int home_logout            = 0x7f0c004f;
        public static int home_license_info      = 0x7f0c004e;
        public static int home_welcome           = 0x7f0c0050;
    }

    public static final class style {
        private style() {}
        public static int Theme_TopPlayer = 0x7f0d002f;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths           = 0x7f0f0000;
        public static int network_security_config = 0x7f0f0001;
    }
}
