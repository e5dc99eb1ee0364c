/*
 * Groups app resource ids by type into five nested holders of int constants and has no methods.
 * Resource id values can change whenever resources are rebuilt, so they belong in memory only and
 * should never be persisted as ints.
 */
package com.valsaro.share;

import com.valsaro.inputx.R;

/**
 * Resource ids are grouped by type. Each entry copies the com.valsaro.inputx.R field of the same
 * name, so both give the same id.
 */
public final class ShareResourceIds {
    /**
     * Layout ids are meant for LayoutInflater.inflate or setContentView. Every group is plain
     * ints, so passing an id from another group compiles but fails at runtime when the resource is
     * not a layout.
     */
    public static final class LayoutIds {
        public static final int dialog_share = R.layout.dialog_share;
        public static final int dialog_share_custom = R.layout.dialog_share_custom;
        public static final int header_default_share = R.layout.header_default_share;
        public static final int item_dialog_share = R.layout.item_dialog_share;
        public static final int hbshare_view = R.layout.hbshare_view;
        public static final int hbshare_item = R.layout.hbshare_item;
        public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
        public static final int notification_action = R.layout.notification_action;
        public static final int notification_template_custom_big = R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
        public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = R.layout.notification_template_part_time;
    }

    /**
     * A view id finds a view only inside a hierarchy that declares it, and findViewById returns
     * null when the current layout has no view with that id.
     */
    public static final class ViewIds {
        public static final int gv_dialog_share = R.id.gv_dialog_share;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_dialog_share = R.id.tv_dialog_share;
        public static final int iv_dialog_share = R.id.iv_dialog_share;
        public static final int ll_header = R.id.ll_header;
        public static final int ll_top_custom = R.id.ll_top_custom;
        public static final int ll_main = R.id.ll_main;
        public static final int bottom = R.id.bottom;
        public static final int top = R.id.top;
        public static final int normal = R.id.normal;
        public static final int right_side = R.id.right_side;
        public static final int end = R.id.end;
        public static final int left = R.id.left;
        public static final int start = R.id.start;
        public static final int right = R.id.right;
        public static final int none = R.id.none;
        public static final int blocking = R.id.blocking;
        public static final int action_container = R.id.action_container;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;
        public static final int async = R.id.async;
        public static final int chronometer = R.id.chronometer;
        public static final int forever = R.id.forever;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int info = R.id.info;
        public static final int italic = R.id.italic;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int right_icon = R.id.right_icon;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        public static final int tag_transition_group = R.id.tag_transition_group;
    }

    /**
     * Drawable ids are meant for calls such as setImageResource or ContextCompat.getDrawable,
     * which pick the drawable for the current configuration.
     */
    public static final class DrawableIds {
        public static final int ic_share_message = R.drawable.ic_share_message;
        public static final int ic_share_save_imge = R.drawable.ic_share_save_imge;
        public static final int ic_share_home = R.drawable.ic_share_home;
        public static final int ic_share_copy = R.drawable.ic_share_copy;
        public static final int ic_share_long_screen_capture = R.drawable.ic_share_long_screen_capture;
        public static final int share_label = R.drawable.share_label;
        public static final int c2c_ic_share_erweima = R.drawable.c2c_ic_share_erweima;
        public static final int ic_share_miniprogram = R.drawable.ic_share_miniprogram;
        public static final int ic_share_img_download = R.drawable.ic_share_img_download;
        public static final int ic_share_pengyouquan = R.drawable.ic_share_pengyouquan;
        public static final int ic_share_weixin = R.drawable.ic_share_weixin;
        public static final int ic_share_kongjian = R.drawable.ic_share_kongjian;
        public static final int ic_share_qq = R.drawable.ic_share_qq;
        public static final int ic_share_weibo = R.drawable.ic_share_weibo;
        public static final int ic_share_save_image_del = R.drawable.ic_share_save_image_del;
        public static final int notification_action_background = R.drawable.notification_action_background;
        public static final int notification_bg = R.drawable.notification_bg;
        public static final int notification_bg_low = R.drawable.notification_bg_low;
        public static final int notification_bg_low_normal = R.drawable.notification_bg_low_normal;
        public static final int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;
        public static final int notification_bg_normal = R.drawable.notification_bg_normal;
        public static final int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;
        public static final int notification_icon_background = R.drawable.notification_icon_background;
        public static final int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
        public static final int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;
        public static final int notification_tile_bg = R.drawable.notification_tile_bg;
        public static final int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;

    }

    /**
     * String ids are not text: resolve them with Context.getString or pass them to setText(int),
     * because printing the int itself shows a number.
     */
    public static final class StringIds {
        public static final int share_menu_qzone = R.string.share_menu_qzone;
        public static final int share_menu_consult = R.string.share_menu_consult;
        public static final int app_name = R.string.app_name;
        public static final int content_recommend_to_friend = R.string.content_recommend_to_friend;
        public static final int qq_share_result_msg = R.string.qq_share_result_msg;
        public static final int setting_default_share_url = R.string.setting_default_share_url;
        public static final int share_menu_savepicture = R.string.share_menu_savepicture;
        public static final int setting_mms_package = R.string.setting_mms_package;
        public static final int setting_qq_to_friend_classname = R.string.setting_qq_to_friend_classname;
        public static final int setting_momo_package = R.string.setting_momo_package;
        public static final int share_menu_long_screenshoot = R.string.share_menu_long_screenshoot;
        public static final int setting_qq_package = R.string.setting_qq_package;
        public static final int setting_qzone_package = R.string.setting_qzone_package;
        public static final int share_menu_erweima = R.string.share_menu_erweima;
        public static final int setting_tencent_mm_package = R.string.setting_tencent_mm_package;
        public static final int share_default_title = R.string.share_default_title;
        public static final int share_menu_message = R.string.share_menu_message;
        public static final int share_menu_weixinxiaochengxu = R.string.share_menu_weixinxiaochengxu;
        public static final int share_menu_home = R.string.share_menu_home;
        public static final int setting_tencent_wblog_package = R.string.setting_tencent_wblog_package;
        public static final int share_tip_back = R.string.share_tip_back;
        public static final int share_tip_cancel = R.string.share_tip_cancel;
        public static final int share_tip_deny = R.string.share_tip_deny;
        public static final int share_tip_success = R.string.share_tip_success;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        public static final int setting_qq_to_pc_classname = R.string.setting_qq_to_pc_classname;
        public static final int setting_renren_package = R.string.setting_renren_package;
        public static final int setting_sina_weibo_package = R.string.setting_sina_weibo_package;
        public static final int setting_sougou_ime_package = R.string.setting_sougou_ime_package;
        public static final int share_to_qq_friend = R.string.share_to_qq_friend;
        public static final int share_to_qzone = R.string.share_to_qzone;
        public static final int share_to_renren = R.string.share_to_renren;
        public static final int share_menu_copy = R.string.share_menu_copy;
        public static final int share_menu_qq = R.string.share_menu_qq;
        public static final int tip_info_been_copied_to_clipboard = R.string.tip_info_been_copied_to_clipboard;
        public static final int share_menu_weixin = R.string.share_menu_weixin;
        public static final int share_menu_send_to_wechat_friend = R.string.share_menu_send_to_wechat_friend;
        public static final int share_menu_weibo = R.string.share_menu_weibo;
        public static final int share_menu_open_wechat = R.string.share_menu_open_wechat;
        public static final int share_menu_timeline = R.string.share_menu_timeline;
        public static final int string_permission_external_storage = R.string.string_permission_external_storage;
    }

    /**
     * Style ids are meant for dialog theme arguments or setTextAppearance. Underscores stand for
     * the dots in the XML style names, so TextAppearance_Compat_Notification_Title refers to
     * TextAppearance.Compat.Notification.Title.
     */
    public static final class StyleIds {
        public static final int TextAppearance_Compat_Notification_Title = R.style.TextAppearance_Compat_Notification_Title;
        public static final int Widget_Compat_NotificationActionText = R.style.Widget_Compat_NotificationActionText;
        public static final int WindowDialogAnimation = R.style.WindowDialogAnimation;
        public static final int TextAppearance_Compat_Notification_Info = R.style.TextAppearance_Compat_Notification_Info;
        public static final int TextAppearance_Compat_Notification_Time = R.style.TextAppearance_Compat_Notification_Time;
        public static final int TextAppearance_Compat_Notification_Line2 = R.style.TextAppearance_Compat_Notification_Line2;
        public static final int TextAppearance_Compat_Notification = R.style.TextAppearance_Compat_Notification;
        public static final int Widget_Compat_NotificationActionContainer = R.style.Widget_Compat_NotificationActionContainer;
        public static final int dialog_dim = R.style.dialog_dim;
        public static final int Widget_Support_CoordinatorLayout = R.style.Widget_Support_CoordinatorLayout;

    }
}
