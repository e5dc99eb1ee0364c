/*
 * Groups named int ID constants in the nested IdResources class for lookup by name. No shown code
 * reads them.
 */
package com.valsaro.minebex.autodata;

/**
 * R文件里的ID
 */
public final class ResourceIds {
    /**
     * Each entry is a static final int initialised with a literal, so Java inlines the value into
     * any class that uses it. A changed value only reaches those classes after they are
     * recompiled.
     */
    public static final class IdResources {
        public static final int action_bar = 0x7f080008;
        public static final int action_bar_activity_content = 0x7f080009;
        public static final int action_bar_container = 0x7f08000a;
        public static final int action_bar_root = 0x7f08000b;
        public static final int action_bar_spinner = 0x7f08000c;
        public static final int action_bar_subtitle = 0x7f08000d;
        public static final int action_bar_title = 0x7f08000e;
        public static final int action_context_bar = 0x7f080010;
        public static final int action_divider = 0x7f080011;
        public static final int action_menu_divider = 0x7f080013;
        public static final int action_menu_presenter = 0x7f080014;
        public static final int action_mode_bar = 0x7f080015;
        public static final int action_mode_bar_stub = 0x7f080016;
        public static final int action_mode_close_button = 0x7f080017;
        public static final int activity_chooser_view_content = 0x7f08001a;
        public static final int alertTitle = 0x7f080024;
        public static final int always = 0x7f080026;
        public static final int beginning = 0x7f08002d;
        public static final int both = 0x7f080030;
        public static final int buttonPanel = 0x7f08003c;
        public static final int checkbox = 0x7f080048;
        public static final int chronometer = 0x7f080049;
        public static final int collapseActionView = 0x7f080056;
        public static final int contentPanel = 0x7f08005f;
        public static final int custom = 0x7f080062;
        public static final int customPanel = 0x7f080063;
        public static final int decor_content_parent = 0x7f080073;
        public static final int default_activity_button = 0x7f080075;
        public static final int disableHome = 0x7f080080;
        public static final int disabled = 0x7f080081;
        public static final int edit_query = 0x7f080089;
        public static final int end = 0x7f0800a0;
        public static final int expand_activities_button = 0x7f0800ab;
        public static final int expanded_menu = 0x7f0800ad;
        public static final int fl_inner = 0x7f0800c0;
        public static final int flip = 0x7f0800c2;
        public static final int gridview = 0x7f0800d3;
        public static final int home = 0x7f0800e2;
        public static final int homeAsUp = 0x7f0800e3;
        public static final int icon = 0x7f0800e4;
        public static final int ifRoom = 0x7f0800e6;
        public static final int image = 0x7f0800e7;
        public static final int info = 0x7f0800ef;
        public static final int item_touch_helper_previous_elevation = 0x7f080104;
        public static final int line1 = 0x7f080117;
        public static final int line3 = 0x7f080118;
        public static final int listMode = 0x7f080119;
        public static final int list_item = 0x7f08011a;
        public static final int manualOnly = 0x7f080141;
        public static final int middle = 0x7f080145;
        public static final int multiply = 0x7f080158;
        public static final int never = 0x7f08015c;
        public static final int none = 0x7f080161;
        public static final int normal = 0x7f080162;
        public static final int nz_btn_close = 0x7f08016a;
        public static final int nz_btn_refresh = 0x7f08016b;
        public static final int nz_ll_bind_nezha_tag = 0x7f08016c;
        public static final int nz_ll_events_detail = 0x7f08016d;
        public static final int nz_ll_unbind_nezha_tag = 0x7f08016e;
        public static final int nz_tv_events_content = 0x7f08016f;
        public static final int nz_tv_events_size = 0x7f080170;
        public static final int parentPanel = 0x7f080177;
        public static final int progress_circular = 0x7f08018e;
        public static final int progress_horizontal = 0x7f08018f;
        public static final int pullDownFromTop = 0x7f080193;
        public static final int pullFromEnd = 0x7f080194;
        public static final int pullFromStart = 0x7f080195;
        public static final int pullUpFromBottom = 0x7f080196;
        public static final int pull_to_refresh_image = 0x7f080199;
        public static final int pull_to_refresh_progress = 0x7f08019a;
        public static final int radio = 0x7f0801a2;
        public static final int recyclerview = 0x7f0801a7;
        public static final int rotate = 0x7f0801b9;
        public static final int screen = 0x7f0801c1;
        public static final int scrollIndicatorDown = 0x7f0801c2;
        public static final int scrollIndicatorUp = 0x7f0801c3;
        /**
         * Names are case-sensitive, so scrollView here and scrollview below are two separate
         * constants with different values.
         */
        public static final int scrollView = 0x7f0801c4;
        public static final int scrollview = 0x7f0801c6;
        public static final int search_badge = 0x7f0801c7;
        public static final int search_bar = 0x7f0801c8;
        public static final int search_button = 0x7f0801c9;
        public static final int search_close_btn = 0x7f0801ca;
        public static final int search_edit_frame = 0x7f0801cb;
        public static final int search_go_btn = 0x7f0801cc;
        public static final int search_mag_icon = 0x7f0801cd;
        public static final int search_plate = 0x7f0801ce;
        public static final int search_src_text = 0x7f0801cf;
        public static final int search_voice_btn = 0x7f0801d0;
        public static final int select_dialog_listview = 0x7f0801d1;
        public static final int shortcut = 0x7f0801f0;
        public static final int showCustom = 0x7f0801f1;
        public static final int showHome = 0x7f0801f2;
        public static final int showTitle = 0x7f0801f3;
        public static final int spacer = 0x7f0801fa;
        public static final int split_action_bar = 0x7f0801fd;
        public static final int src_atop = 0x7f080200;
        public static final int src_in = 0x7f080201;
        public static final int src_over = 0x7f080202;
        public static final int submit_area = 0x7f080207;
        public static final int tabMode = 0x7f08020a;
        public static final int text = 0x7f08020c;
        public static final int text2 = 0x7f08020d;
        public static final int textSpacerNoButtons = 0x7f08020e;
        public static final int time = 0x7f08021b;
        public static final int title = 0x7f08021c;
        public static final int title_template = 0x7f080220;
        public static final int topPanel = 0x7f08022d;
        public static final int tv_load_complete = 0x7f080275;
        public static final int up = 0x7f08028c;
        public static final int useLogo = 0x7f080294;
        public static final int webview = 0x7f0802cf;
        public static final int withText = 0x7f0802d1;
        public static final int wrap_content = 0x7f0802d7;
    }
}
