/*
 * Builds and shows a bottom-anchored share menu. show parses a format string into parallel label
 * and icon resource arrays, then either returns a single share code at once or opens a dialog
 * whose grid is driven by ShareMenuAdapter. The two arrays are instance state written by
 * parseShareTypes and read by showDialog, so parsing has to come first, which show guarantees.
 * When the ShareConfig V2 flag is on, the QQ and Qzone entries are removed from every preset and
 * from custom lists. Tapping a grid cell reports the chosen code through the listener and closes
 * the dialog.
 */
package com.valsaro.share;

import com.valsaro.inputx.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public final class ShareDialog {
    private View customView;
    private View headerView;

    /**
     * Fixed grid column count when positive; zero or less lets showDialog pick 6 columns in
     * landscape and 4 otherwise.
     */
    public int maxColumns;

    /**
     * When the format yields exactly one entry, returns that entry's share code without showing
     * anything, so the caller must start that share itself. Otherwise it shows the dialog and
     * returns 0, and the choice arrives later through listener. For example "weixin" returns 2 at
     * once, while "weixin_copy" opens a two-cell grid. A format with no recognised token yields
     * zero entries and still opens the dialog, with an empty grid.
     */
    public final int show(Context context, String format, ShareMenuAdapter.OnShareItemListener listener) {
        parseShareTypes(format);
        if (menuIds.length == 1) {
            return ShareMenuAdapter.codeOf(menuIds[0]);
        }
        showDialog(context, listener);
        return 0;
    }

    private void parseShareTypes(String value) {
        boolean cfgShare_V2 = ShareConfig.getInstance().cfgShare_V2;
        // A null or empty format selects the default preset, which includes copy but not home.
        if (TextUtils.isEmpty(value)) {
            if (cfgShare_V2) {
                menuIds = new Integer[]{
                        R.string.share_menu_timeline,
                        R.string.share_menu_weixin,
                        R.string.share_menu_weibo,
                        R.string.share_menu_copy
                };
                iconIds = new Integer[]{
                        R.drawable.ic_share_pengyouquan,
                        R.drawable.ic_share_weixin,
                        R.drawable.ic_share_weibo,
                        R.drawable.ic_share_copy
                };
            } else {
                menuIds = new Integer[]{
                        R.string.share_menu_timeline,
                        R.string.share_menu_weixin,
                        R.string.share_menu_qzone,
                        R.string.share_menu_qq,
                        R.string.share_menu_weibo,
                        R.string.share_menu_copy
                };
                iconIds = new Integer[]{
                        R.drawable.ic_share_pengyouquan,
                        R.drawable.ic_share_weixin,
                        R.drawable.ic_share_kongjian,
                        R.drawable.ic_share_qq,
                        R.drawable.ic_share_weibo,
                        R.drawable.ic_share_copy
                };
            }
        } else if (TextUtils.equals(value, "all")) {
            // Reached only for the exact string "all": the same channels as the default preset,
            // minus copy.
            if (cfgShare_V2) {
                menuIds = new Integer[]{
                        R.string.share_menu_timeline,
                        R.string.share_menu_weixin,
                        R.string.share_menu_weibo
                };
                iconIds = new Integer[]{
                        R.drawable.ic_share_pengyouquan,
                        R.drawable.ic_share_weixin,
                        R.drawable.ic_share_weibo
                };
            } else {
                menuIds = new Integer[]{
                        R.string.share_menu_timeline,
                        R.string.share_menu_weixin,
                        R.string.share_menu_qzone,
                        R.string.share_menu_qq,
                        R.string.share_menu_weibo
                };
                iconIds = new Integer[]{
                        R.drawable.ic_share_pengyouquan,
                        R.drawable.ic_share_weixin,
                        R.drawable.ic_share_kongjian,
                        R.drawable.ic_share_qq,
                        R.drawable.ic_share_weibo
                };
            }
        } else if (TextUtils.equals(value, "all_home")) {
            // The exact "all_home" is matched here before any splitting. Sent through the custom
            // branch it would split into "all" and "home", and since "all" is not a token, only
            // home would appear.
            if (cfgShare_V2) {
                menuIds = new Integer[]{
                        R.string.share_menu_timeline,
                        R.string.share_menu_weixin,
                        R.string.share_menu_weibo,
                        R.string.share_menu_copy,
                        R.string.share_menu_home
                };
                iconIds = new Integer[]{
                        R.drawable.ic_share_pengyouquan,
                        R.drawable.ic_share_weixin,
                        R.drawable.ic_share_weibo,
                        R.drawable.ic_share_copy,
                        R.drawable.ic_share_home
                };
            } else {
                menuIds = new Integer[]{
                        R.string.share_menu_timeline,
                        R.string.share_menu_weixin,
                        R.string.share_menu_qzone,
                        R.string.share_menu_qq,
                        R.string.share_menu_weibo,
                        R.string.share_menu_copy,
                        R.string.share_menu_home
                };
                iconIds = new Integer[]{
                        R.drawable.ic_share_pengyouquan,
                        R.drawable.ic_share_weixin,
                        R.drawable.ic_share_kongjian,
                        R.drawable.ic_share_qq,
                        R.drawable.ic_share_weibo,
                        R.drawable.ic_share_copy,
                        R.drawable.ic_share_home
                };
            }
        } else {
            // Custom format: underscore-separated tokens, each trimmed and kept in the given
            // order. Unknown tokens are dropped without notice, and a repeated token produces a
            // repeated cell.
            List<Integer> lsMenus = new ArrayList<Integer>();
            List<Integer> lsIcons = new ArrayList<Integer>();
            String[] shares = value.split("_");
            for (String share : shares) {
                share = share.trim();
                if (share.equals("timeline")) {
                    lsMenus.add(R.string.share_menu_timeline);
                    lsIcons.add(R.drawable.ic_share_pengyouquan);
                } else if (share.equals("weixin")) {
                    lsMenus.add(R.string.share_menu_weixin);
                    lsIcons.add(R.drawable.ic_share_weixin);
                } else if (share.equals("qzone") && !cfgShare_V2) {
                    lsMenus.add(R.string.share_menu_qzone);
                    lsIcons.add(R.drawable.ic_share_kongjian);
                } else if (share.equals("qq") && !cfgShare_V2) {
                    lsMenus.add(R.string.share_menu_qq);
                    lsIcons.add(R.drawable.ic_share_qq);
                } else if (share.equals("weibo")) {
                    lsMenus.add(R.string.share_menu_weibo);
                    lsIcons.add(R.drawable.ic_share_weibo);
                } else if (share.equals("copy")) {
                    lsMenus.add(R.string.share_menu_copy);
                    lsIcons.add(R.drawable.ic_share_copy);
                } else if (share.equals("home")) {
                    lsMenus.add(R.string.share_menu_home);
                    lsIcons.add(R.drawable.ic_share_home);
                } else if (share.equals("sms")) {
                    lsMenus.add(R.string.share_menu_message);
                    lsIcons.add(R.drawable.ic_share_message);
                } else if (share.equals("erweima")) {
                    lsMenus.add(R.string.share_menu_erweima);
                    lsIcons.add(R.drawable.c2c_ic_share_erweima);
                } else if (share.equals("saveimage")) {
                    lsMenus.add(R.string.share_menu_savepicture);
                    lsIcons.add(R.drawable.ic_share_save_imge);
                } else if (share.equals("miniprogram")) {
                    // miniprogram and openwx reuse the WeChat icon but carry distinct labels, so
                    // codeOf still tells them apart as 12 and 15.
                    lsMenus.add(R.string.share_menu_weixinxiaochengxu);
                    lsIcons.add(R.drawable.ic_share_weixin);
                } else if (share.equals("openwx")) {
                    lsMenus.add(R.string.share_menu_open_wechat);
                    lsIcons.add(R.drawable.ic_share_weixin);
                } else if (share.equals("longcapture")) {
                    lsMenus.add(R.string.share_menu_long_screenshoot);
                    lsIcons.add(R.drawable.ic_share_long_screen_capture);
                }
            }
            // Every branch adds to both lists together, which keeps the arrays the same length and
            // index-aligned; ShareMenuAdapter relies on this.
            menuIds = lsMenus.toArray(new Integer[lsMenus.size()]);
            iconIds = lsIcons.toArray(new Integer[lsIcons.size()]);
        }
    }

    /**
     * Parallel arrays: entry i pairs label menuIds[i] with icon iconIds[i], and both are replaced
     * wholesale on each show call.
     */
    private Integer[] menuIds;
    private Integer[] iconIds;

    private void showDialog(final Context context, final ShareMenuAdapter.OnShareItemListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog_dim);
        View view;
        // A non-null customView switches to the custom layout, whose top area hosts that view and
        // dismisses the dialog when tapped.
        if (customView != null) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_share_custom, null);
            LinearLayout llTopCustom = (LinearLayout) view.findViewById(R.id.ll_top_custom);
            llTopCustom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            llTopCustom.addView(customView);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        }

        // Both layouts must contain ll_header, gv_dialog_share and tv_cancel. A non-null
        // headerView takes the place of the default header layout.
        LinearLayout llHeader = (LinearLayout) view.findViewById(R.id.ll_header);
        if (headerView != null) {
            llHeader.addView(headerView);
        } else {
            View defaultHeaderView = LayoutInflater.from(context).inflate(R.layout.header_default_share, null);
            llHeader.addView(defaultHeaderView);
        }

        GridView gvDialogShare = (GridView) view.findViewById(R.id.gv_dialog_share);
        // The content width is the full screen width in pixels so the sheet spans edge to edge,
        // and its height wraps the grid.
        dialog.setContentView(view,
                new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        // Holds the screen height in pixels; comparing it with the width detects landscape. For
        // example 1080 high by 2340 wide gives 6 columns, and the reverse gives 4.
        int shrotWidthDp = context.getResources().getDisplayMetrics().heightPixels;
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        if (maxColumns > 0) {
            gvDialogShare.setNumColumns(maxColumns);
        } else {
            int numColumns = shrotWidthDp < widthPixels ? 6 : 4; // 如果屏幕旋转 展示6个
            gvDialogShare.setNumColumns(numColumns);
        }
        // Anchors the sheet to the bottom of the screen and applies the window animation style.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.WindowDialogAnimation);
        // The adapter receives the dialog so each cell tap can dismiss it after notifying
        // listener.
        ShareMenuAdapter adapter = new ShareMenuAdapter(dialog, menuIds, iconIds, listener);
        gvDialogShare.setAdapter(adapter);
        View tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Showing a dialog over an activity that is finishing would attach a window to a token
        // that is going away, so the dialog is dropped in that case; show still returns 0.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        dialog.show();
    }
}
