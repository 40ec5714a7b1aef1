package com.cyrenor.android.wallpaper.paintedforest3d;

public final class R {

    public static final class array {
        public static final int scrolling_types=0x7f060000;
    }
    public static final class attr {
        public static final int isAlphaShown=0x7f010000;
        public static final int appname=0x7f010001;
        public static final int icon=0x7f010002;
        public static final int packagename=0x7f010003;
    }
    public static final class color {
        public static final int colorPrimary=0x7f080001;
        public static final int holo_blue_bright=0x7f080003;
        public static final int colorAccent=0x7f080000;
        public static final int colorPrimaryDark=0x7f080002;
    }
    public static final class drawable {
        public static final int button_background=0x7f020002;
        public static final int app_icon=0x7f020000;
        public static final int mail_icon=0x7f020006;
        public static final int twr_icon=0x7f020007;
        public static final int google_play=0x7f020004;
        public static final int gp_icon=0x7f020005;
        public static final int avathar=0x7f020001;
        public static final int fb_icon=0x7f020003;
    }
    public static final class id {
        public static final int fb_iconview=0x7f0a0007;
        public static final int wtr_iconview=0x7f0a0008;
        public static final int mail_iconview=0x7f0a000a;
        public static final int slider_pref_seekBar=0x7f0a000c;
        public static final int store_iconview=0x7f0a0006;
        public static final int widget_frame=0x7f0a0004;
        public static final int www_iconview=0x7f0a000b;
        public static final int checkbox_pref_checkbox=0x7f0a0003;
        public static final int iconslist=0x7f0a0005;
        public static final int gp_iconview=0x7f0a0009;
        public static final int textView2=0x7f0a0000;
        public static final int spinner_pref_spinner=0x7f0a000d;
        public static final int textView1=0x7f0a0002;
        public static final int wallpaper=0x7f0a0001;
    }
    public static final class layout {
        public static final int preference_checkbox=0x7f040002;
        public static final int activity_main=0x7f040000;
        public static final int preference_spinner=0x7f040005;
        public static final int alps_preferences=0x7f040001;
        public static final int preference_connect=0x7f040003;
        public static final int preference_slider=0x7f040004;
    }
    public static final class mipmap {
        public static final int ic_launcher_round=0x7f030001;
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int message=0x7f090001;
    }
    public static final class style {
        public static final int ALPS_PreferencesTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int UnityThemeSelector=0x7f070002;
    }
    public static final class xml {
        public static final int alps_preferences=0x7f050000;
        public static final int wallpaper=0x7f050001;
    }
    public static final class styleable {
        public static final int[] MailMePreferenceAttributes={
            0x7f010001
        };
        public static final int MailMePreferenceAttributes_appname = 0;
        public static final int[] PromotionPreferenceAttributes={
            0x7f010002, 0x7f010003
        };
        public static final int PromotionPreferenceAttributes_icon = 0;
        public static final int PromotionPreferenceAttributes_packagename = 1;
        public static final int SpinnerPreference[] = {
            0x010100b2
        };
        public static final int SpinnerPreference_android_entries = 0;
        public static final int[] ColorPreferenceAttributes={
            0x7f010000
        };
        public static final int ColorPreferenceAttributes_isAlphaShown = 0;
    };
}
