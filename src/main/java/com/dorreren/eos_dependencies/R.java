package com.dorreren.eos_dependencies;

public final class R {

    private R() { }

    public static final class string {
        
        private string() { }

        public static int eos_login_protocol_scheme = 2131820662;
    }

    public static final class style {
        
        private style() { }

        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131886630;
    }
}
