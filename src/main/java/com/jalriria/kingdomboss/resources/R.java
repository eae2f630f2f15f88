package com.jalriria.kingdomboss.resources;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int notification_material_background_color = 0x7f050124;
    }

    public static final class string {
        private string() {}

        public static final int facebook_app_id = 0x7f0f004f;
        public static final int facebook_content_provider = 0x7f0f0050;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 0x7f090008;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 0x7f120000;
    }

}
