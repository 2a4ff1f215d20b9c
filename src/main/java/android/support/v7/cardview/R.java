package android.support.v7.cardview;

public final class R
{
    public static final class attr
    {
        public static final int cardBackgroundColor = 2130772123;
        public static final int cardCornerRadius = 2130772124;
        public static final int cardElevation = 2130772125;
        public static final int cardMaxElevation = 2130772126;
        public static final int cardPreventCornerOverlap = 2130772128;
        public static final int cardUseCompatPadding = 2130772127;
        public static final int contentPadding = 2130772129;
        public static final int contentPaddingBottom = 2130772133;
        public static final int contentPaddingLeft = 2130772130;
        public static final int contentPaddingRight = 2130772131;
        public static final int contentPaddingTop = 2130772132;
    }

    public static final class color
    {
        public static final int cardview_dark_background = 2131492903;
        public static final int cardview_light_background = 2131492904;
        public static final int cardview_shadow_end_color = 2131492905;
        public static final int cardview_shadow_start_color = 2131492906;
    }

    public static final class dimen
    {
        public static final int cardview_compat_inset_shadow = 2131296330;
        public static final int cardview_default_elevation = 2131296331;
        public static final int cardview_default_radius = 2131296332;
    }

    public static final class style
    {
        public static final int CardView = 2131361979;
        public static final int CardView_Dark = 2131361980;
        public static final int CardView_Light = 2131361981;
    }

    public static final class styleable
    {
        public static final int[] CardView = { 2130772123, 2130772124, 2130772125, 2130772126, 2130772127, 2130772128, 2130772129, 2130772130, 2130772131, 2130772132, 2130772133 };
        public static final int CardView_cardBackgroundColor = 0;
        public static final int CardView_cardCornerRadius = 1;
        public static final int CardView_cardElevation = 2;
        public static final int CardView_cardMaxElevation = 3;
        public static final int CardView_cardPreventCornerOverlap = 5;
        public static final int CardView_cardUseCompatPadding = 4;
        public static final int CardView_contentPadding = 6;
        public static final int CardView_contentPaddingBottom = 10;
        public static final int CardView_contentPaddingLeft = 7;
        public static final int CardView_contentPaddingRight = 8;
        public static final int CardView_contentPaddingTop = 9;
    }
}
