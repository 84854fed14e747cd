package com.belderix.iydtools;

/**
 * Resource ids the tools layer uses, by their use.
 */
public class AnimRes {

    public static class AnimResAnim {
        public static final int slide_right_in = R.anim.slide_right_in;
        public static final int slide_left_out = R.anim.slide_left_out;
    }

    public static class drawable {
        public static final int default_image_small = R.drawable.default_image_small;
    }

    public static class string {
        public static final int local_import = R.string.local_import;
        public static final int str_local_import_wifi = R.string.str_local_import_wifi;
        public static final int str_local_import_wifi_net = R.string.str_local_import_wifi_net;
    }
}
