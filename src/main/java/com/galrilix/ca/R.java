package com.galrilix.ca;

public final class R {

    private R() { }

    public static final class raw {
        
        private raw() { }

        public static int our_game_ca = 2131755016;
    }

    public static final class xml {
        
        private xml() { }

        public static int network_security_config = 2132017157;
    }
}
