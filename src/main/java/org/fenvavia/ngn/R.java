package org.fenvavia.ngn;

public final class R {
    public static final class color {
        public static final int colorAccent = 2131558432;
        public static final int colorPrimary = 2131558433;
        public static final int colorPrimaryDark = 2131558434;
    }

    public static final class drawable {
        public static final int icon = 2130837630;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903058;
        public static final int ic_launcher_round = 2130903059;
    }

    public static final class string {
        public static final int app_name = 2131230812;
        public static final int fenvavia_revision = 2131230851;
    }
}
