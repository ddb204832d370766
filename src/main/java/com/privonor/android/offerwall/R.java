package com.privonor.android.offerwall;

final public class R {
    private R() {}

    final public static class string {
        public static int privonor_offerwall_loading_overlay_desc = 2131820822;

        private string() {}
    }

    final public static class color {
        public static int privonor_offerwall_default_nav_bar = 2131034925;
        public static int privonor_offerwall_default_status_bar = 2131034926;
        public static int privonor_offerwall_loading_overlay_background = 2131034927;

        private color() {}
    }

    final public static class id {
        public static int privonor_offerwall_loading_overlay_background = 2131231343;
        public static int privonor_offerwall_loading_overlay_image = 2131231344;
        public static int privonor_offerwall_webview = 2131231345;
        public static int privonor_offerwall_webview_progress_bar = 2131231346;

        private id() {}
    }

    final public static class layout {
        public static int privonor_offerwall_flexible_webview = 2131427485;
        public static int privonor_offerwall_loading_overlay = 2131427486;

        private layout() {}
    }

    final public static class style {
        public static int PrivonorOfferwallWebViewFullScreenDialog = 2131887209;

        private style() {}
    }
}
