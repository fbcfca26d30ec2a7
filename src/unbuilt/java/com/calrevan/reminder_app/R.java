package com.calrevan.reminder_app;

public final class R {

    public static final class color {
        public static int colorRes = 2131099746;
    }

    public static final class drawable {
        public static int notificationIcon = 2131230799;
        public static int drawableFourth = 2131231213;
        public static int drawableSecond = 2131230954;
        public static int drawableThird = 2131230955;
    }

    public static final class mipmap {
        public static int mipmapIcon = 2131623936;
    }

    public static final class raw {
        public static int rawResource = 2131689474;
    }

    public static final class string {
        public static int stringResource = 2131755041;
    }

    public static final class style {
        public static int styleFirst = 2131820727;
        public static int styleSecond = 2131820729;
    }

    public static final class xml {
        public static int xmlResource = 2131951618;
    }
}
