package github.nisrulz.stackedhorizontalprogressbar;

public final class R {

    public static final class color {
        public static final int colorAccent = 2131755053;
        public static final int colorPrimary = 2131755054;
        public static final int colorPrimaryDark = 2131755055;
        public static final int shpbr_background = 2131755252;
        public static final int shpbr_primary_progress = 2131755253;
        public static final int shpbr_secondary_progress = 2131755254;
    }

    public static final class drawable {
        public static final int stacked_horizontal_progress = 2130838204;
    }
}
