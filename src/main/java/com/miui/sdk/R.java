package com.miui.sdk;

public final class R {

    /**
     * Not intended to be instantiated.
     */
    private R() {
    }

    public static final class color {

        public static int black = 2131034145;
        public static int black_dark = 2131034146;
        public static int gray_border = 2131034222;
        public static int gray_border_2 = 2131034223;
        public static int gray_light = 2131034224;
        public static int rate_star = 2131034891;
        public static int test = 2131034904;
        public static int white = 2131034907;
        public static int white_90 = 2131034908;

        /**
         * Not intended to be instantiated.
         */
        private color() {
        }
    }

    public static final class drawable {

        public static int icon_sdk_check_24 = 2131165364;

        /**
         * Not intended to be instantiated.
         */
        private drawable() {
        }
    }

    public static final class string {

        public static int gcm_defaultSenderId = 2131755085;
        public static int google_api_key = 2131755086;
        public static int google_app_id = 2131755087;
        public static int google_crash_reporting_api_key = 2131755088;
        public static int google_storage_bucket = 2131755089;
        public static int project_id = 2131755212;

        private string() {
        }
    }
}
