package com.solvefen.mileage;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 2131034176;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165298;
        public static int ic_notification = 2131165299;

        private drawable() {}
    }

    public static final class id {
        public static int widget_action = 2131230924;
        public static int widget_body = 2131230925;
        public static int widget_subtitle = 2131230926;
        public static int widget_title = 2131230927;

        private id() {}
    }

    public static final class layout {
        public static int shift_widget = 2131427368;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131558428;
        public static int widget_desc = 2131558533;

        private string() {}
    }

    public static final class style {
        public static int Theme_MileageTracker = 2131624207;

        private style() {}
    }

    public static final class xml {
        public static int filepaths = 2131755008;
        public static int shift_widget_info = 2131755009;

        private xml() {}
    }
}
