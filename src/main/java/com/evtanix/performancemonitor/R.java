package com.evtanix.performancemonitor;

public final class R {
    public static final class string {
        public static final int app_name=0x7f08002f;
    }
    public static final class color {
        public static final int colorAccent = 0x7f0b003b;
        public static final int colorPrimary = 0x7f0b003c;
        public static final int colorPrimaryDark = 0x7f0b003d;
    }
}
