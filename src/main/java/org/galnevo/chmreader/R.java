package org.galnevo.chmreader;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int app = 0x7f020000;
        public static final int back = 0x7f020001;
        public static final int close = 0x7f020002;
        public static final int color = 0x7f020003;
        public static final int end = 0x7f020004;
        public static final int file = 0x7f020005;
        public static final int fileback = 0x7f020006;
        public static final int mainback = 0x7f020007;
        public static final int node = 0x7f020008;
        public static final int pressback = 0x7f020009;
        public static final int start = 0x7f02000a;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f040000;

        public static final int activity_vertical_margin = 0x7f040001;
    }

    public static final class id {
        public static final int LinearLayout1 = 0x7f080002;
        public static final int adLayout = 0x7f080003;
        public static final int changeo = 0x7f080014;
        public static final int changeo2 = 0x7f08000c;
        public static final int changeo3 = 0x7f08000f;
        public static final int exit = 0x7f080016;
        public static final int exit2 = 0x7f08000e;
        public static final int exit3 = 0x7f080012;
        public static final int filedesc = 0x7f08000a;
        public static final int fileimage = 0x7f080008;
        public static final int filename = 0x7f080009;
        public static final int icon = 0x7f080006;
        public static final int imageload = 0x7f08000b;
        public static final int listView1 = 0x7f080000;
        public static final int quan = 0x7f080015;
        public static final int quan2 = 0x7f08000d;
        public static final int quan3 = 0x7f080010;
        public static final int refresh = 0x7f080013;
        public static final int scrollView = 0x7f080001;
        public static final int startBack = 0x7f080005;
        public static final int text = 0x7f080007;
        public static final int update = 0x7f080011;
        public static final int webView1 = 0x7f080004;
    }

    public static final class layout {
        public static final int activity_chm_list = 0x7f030000;
        public static final int activity_chm_view = 0x7f030001;
        public static final int activity_main = 0x7f030002;
        public static final int activity_splash_screen = 0x7f030003;
        public static final int diritem = 0x7f030004;
        public static final int fileitem = 0x7f030005;
    }

    public static final class menu {
        public static final int chm_list = 0x7f070000;
        public static final int chm_view = 0x7f070001;
        public static final int main = 0x7f070002;
    }

    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int changeo = 0x7f050003;
        public static final int exit = 0x7f050001;
        public static final int hello_world = 0x7f050008;
        public static final int imageload = 0x7f050005;
        public static final int quan = 0x7f050004;
        public static final int refresh = 0x7f050002;
        public static final int title_activity_splash_screen = 0x7f050007;
        public static final int update = 0x7f050006;
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
    }
}
