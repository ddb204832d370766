package com.briderio.squadblast.common_androidlib;

public final class R {

    private R() { }

    public static final class drawable {
        
        private drawable() { }

        public static int epic = 2131165427;

        public static int galaxy = 2131165428;

        public static int icon_0 = 2131165451;

        public static int large_icon_0 = 2131165452;

        public static int twa_splash_screen = 2131165542;

        public static int twa_splash_screen_logo = 2131165543;

        public static int privonor = 2131165544;
    }

    public static final class raw {
        
        private raw() { }

        public static int invited_to_party = 2131755013;
    }

    public static final class string {
        
        private string() { }

        public static int server_client_id = 2131820815;
    }

    public static final class style {
        
        private style() { }

        public static int Theme_App_FullscreenBlack = 2131886608;
    }
}
