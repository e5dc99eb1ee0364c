/*
 * Lets the user style a custom keyboard skin over a cached background picture, shows a live
 * preview, and packs the result into a theme archive. The constructor builds the UI, starts a
 * worker HandlerThread and registers for service connection. onConnected posts message 0 to the
 * worker, which decodes and scales the picture, builds a ThemeBuilder from preview ini templates,
 * publishes it as skinModel and posts 1 to uiHandler to show the preview or report failure. The
 * grid, switch, picker and seekbar listeners edit skinModel.resolvedStyles for the preview and
 * record each choice in themeStyle. The experience button posts 3; the worker writes the theme
 * files, packs them and posts 2 (or 4 on snapshot failure) back to uiHandler.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.previewview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.valsaro.common.config.parser.StreamMapLoader;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.common.util.config.IniFiles;
import com.valsaro.common.util.config.ThemeFileLocator;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.device.FontUtil;
import com.valsaro.common.util.view.ColorUtil;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.common.util.view.ToastUtil;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.skin.SkinPaths;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.serviceconn.ConnectionListener;
import com.valsaro.inputmethod.setting.view.tab.skin.data.type.SkinDirs;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.SkinIniEditor;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.callback.IndexListener;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.callback.PickerListener;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.FontStyle;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.ItemSpec;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.OptionGroup;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style.SkinConfig;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.theme.ThemeBuilder;
import com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.theme.ThemeConfigLoader;
import com.valsaro.inputx.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registers itself as a ConnectionListener of the IME service client, so the preview build in
 * worker message 0, which reads an int from that service, starts only from onConnected.
 */
public final class UserDefSkinSettingView
        extends LinearLayout
        implements ConnectionListener {

    private static final String TAG = "UserDefSkinSettingView";

    /**
     * Timestamp of the last experience-button tap, in milliseconds, used for the 1000 ms debounce
     * in that button's listener.
     */
    private long lastClickTime = 0;
    /**
     * Mirrors the capital switch: while true, the next tap switches to layout mode 0 and clears
     * it; while false, the next tap applies mode 1 and sets it.
     */
    private boolean uppercaseEnabled = true;
    /**
     * Checked first by both uiHandler and the worker callback; once true, every queued message is
     * dropped, and the worker also skips sending results to uiHandler.
     */
    boolean released = false;
    /**
     * Set only by worker message 0; both stay 0 when the picture is missing or has zero width, and
     * message 1 treats a 0 size as a failed build.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Indexed directly by the key-size seekbar progress, so progress 0 to 4 maps to 0.8 to 1.2;
     * index 2 (1.0) is the starting scale given to themeStyle in the constructor.
     */
    private float[] scaleFactors = new float[]{0.8F, 0.9F, 1.0F, 1.1F, 1.2F};

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this view; all toasts, dialog changes and preview updates from worker results happen
     * here.
     */
    Handler uiHandler = new Handler() {
        public final void handleMessage(Message msg) {
            if (released) {
                return;
            }

            super.handleMessage(msg);

            switch (msg.what) {
                // Sent by worker message 0 whether or not the build succeeded, so each
                // precondition of a usable preview is checked again here.
                case 1:
                    if (skinModel == null
                            || skinModel.resolvedStyles == null
                            || previewBitmap == null
                            || previewWidth == 0
                            || previewHeight == 0) {
                        toast = ToastUtil.showToast(context, toast, R.string.user_define_theme_fail);
                        // On failure the user is sent back to the image-choosing step through the
                        // listener.
                        listener.onChooseImage();
                    } else {
                        // Hands the resolved style map and its drawables to the preview, then
                        // resizes it to the dimensions the worker derived from the picture.
                        skinDataMap = skinModel.resolvedStyles;
                        previewView.setBgDrawablesMap(skinModel.getDrawables());
                        previewView.setUserDefSkinDataMap(skinDataMap);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(previewWidth,
                                previewHeight);
                        // Margins are an eighth of the preview width and a twelfth of its height;
                        // for a 864 by 518 preview that is 108 left and 43 top.
                        params.setMargins(previewWidth / 8, previewHeight / 12, 0, 0);
                        previewView.setLayoutParams(params);
                        previewView.setBgBitmap(previewBitmap);
                    }
                    break;
                // Result of worker message 3; a message without data is reported like any other
                // packing failure.
                case 2:
                    Bundle data = msg.getData();
                    if (data == null) {
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        toast = ToastUtil.showToast(context, toast, R.string.user_define_theme_fail);
                        break;
                    }

                    String id = data.getString("id");
                    String itpath = data.getString("itpath");
                    // The worker leaves itpath null whenever any packing step failed, so an empty
                    // path here is the usual failure route.
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(itpath)) {
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        toast = ToastUtil.showToast(context, toast, R.string.user_define_theme_fail);
                    } else {
                        // On success the whole bundle, with the theme id and archive path, is
                        // broadcast, the progress dialog is closed and the listener is told to
                        // move on.
                        Intent intent = new Intent("com.valsaro.inputmethod.add.userdefine.skin");
                        intent.putExtras(data);
                        context.sendBroadcast(intent);
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        listener.onTakePhoto();
                    }
                    break;
                // Sent when the preview snapshot could not be saved; the worker keeps going after
                // sending it, so a message 2 for the same request still follows.
                case 4:
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    toast = ToastUtil.showToast(context, toast, R.string.user_define_theme_save_preview_fail);
                    break;
            }
        }
    };

    Context context;
    /**
     * Volatile because the worker writes it and UI listeners read it. It stays null until the
     * first build completes, which is why every style listener checks it before touching
     * resolvedStyles.
     */
    volatile ThemeBuilder skinModel;
    /**
     * Decoded and scaled by the worker before message 1 is sent, then drawn as the preview
     * background on the UI thread.
     */
    Bitmap previewBitmap;
    UserDefSkinPreView previewView;
    /**
     * Bound to the worker thread's looper with the thread as callback; messages 0 (build) and 3
     * (pack) go through it.
     */
    Handler workerHandler;
    /**
     * Captured once in the constructor; they size the placeholder preview and the grid cells,
     * scale the picture, and name the resolution folder written by packing.
     */
    int screenWidth;
    int screenHeight;
    private Toast toast;
    private Dialog progressDialog;
    private PickerListener listener;
    private UserDefThemeThread workerThread;
    /**
     * The style map most recently handed to the preview; it always points at
     * skinModel.resolvedStyles or the map returned by applyLayoutMode.
     */
    private HashMap<String, SkinConfig> skinDataMap;
    private View rootView;
    private String[] keyboardStyleNames;
    private String[] fontStyleNames;
    private Typeface[] fontTypefaces;
    /**
     * Accumulates every user choice (mode, type, key color in name, scale, alpha and font file)
     * that worker message 3 later reads to write the theme's ini files.
     */
    private com.valsaro.inputmethod.service.skin.SkinConfig themeStyle;
    private UserDefGridView keyboardStyleGrid;
    private UserDefGridView fontGrid;
    private ImageView capitalSwitch;
    private ColorPickerView fontColorPicker;
    private SeekBar keySizeSeekBar;
    private SeekBar transparencySeekBar;
    private Button lastStepButton;
    private Button experienceButton;
    private ServiceClient imeService;
    private AssistClient assistService;
    private UserDefSkinStyleAdapter keyboardStyleAdapter;
    private UserDefSkinStyleAdapter fontAdapter;

    public UserDefSkinSettingView(Context context, PickerListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        // start must come before getLooper, which waits for a started thread to prepare its
        // looper; the thread object doubles as the handler callback, so its handleMessage runs on
        // the worker.
        this.workerThread = new UserDefThemeThread("UserDefSkinThreadHandler");
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper(), this.workerThread);
        // addListener makes onConnected fire, which is what triggers the first preview build on
        // the worker.
        this.imeService = (ServiceClient) AppServiceRegistry.acquireService(context,
                16);
        this.imeService.addListener(this);
        this.assistService = (AssistClient) AppServiceRegistry.acquireService(context,
                48);
        this.screenWidth = DisplayUtils.getDisplayMetrics(this.context).widthPixels;
        this.screenHeight = DisplayUtils.getDisplayMetrics(this.context).heightPixels;
        // Inflated without a parent; getView hands this layout to callers, and the constructor
        // never adds it to this LinearLayout.
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.user_define_skin_setting_layout,
                null);
        this.previewView = ((UserDefSkinPreView) this.rootView.findViewById(R.id.user_define_img_big));
        // The preview starts at half opacity (128 of 255) until the transparency seekbar moves.
        this.previewView.setUserDefSkinAlpha(128);
        this.keyboardStyleNames = getResources()
                .getStringArray(R.array.setting_user_define_skin_keyboard_style_entries);
        this.fontStyleNames = getResources()
                .getStringArray(R.array.setting_user_define_skin_font_style_entries);
        // Placeholder size of a quarter of the screen width by a tenth of its height, replaced by
        // message 1 once the picture is loaded.
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(this.screenWidth / 4,
                this.screenHeight / 10);
        this.previewView.setLayoutParams(previewParams);
        String iconFontPath = SkinPaths.FONT_DIR + File.separator + "icon.ttf";
        this.previewView.setUserDefSkinIconPaintFontPath(iconFontPath);
        // A null path makes the preview letters use the default typeface, the same state font
        // position 0 selects.
        this.previewView.setUserDefSkinAbcPaint(null);
        // One typeface slot per font name; loadFonts fills them, leaving slot 0 empty for the
        // default font.
        this.fontTypefaces = new Typeface[this.fontStyleNames.length];
        loadFonts();
        // Defaults are the key color resource as hex text, scale index 2 (1.0) and the first font
        // name, so packing has usable values even when nothing is changed.
        this.themeStyle = new com.valsaro.inputmethod.service.skin.SkinConfig(ColorUtil.toHexString(this.context
                .getResources().getColor(R.color.user_define_skin_keyboard_key_color)), this.scaleFactors[2],
                this.fontStyleNames[0]);
        this.keyboardStyleGrid = ((UserDefGridView) this.rootView
                .findViewById(R.id.user_define_keyboard_style_gridview));
        // Each style cell is a third of the screen wide and a sixth of it high.
        AbsListView.LayoutParams gridParams = new AbsListView.LayoutParams(this.screenWidth / 3, this.screenHeight / 6);
        FontStyle keyboardStyleFontData = new FontStyle();
        keyboardStyleFontData.fontNames = this.keyboardStyleNames;
        keyboardStyleFontData.layoutParams = gridParams;
        keyboardStyleFontData.bold = true;
        this.keyboardStyleAdapter = new UserDefSkinStyleAdapter(this.context, keyboardStyleFontData);
        this.keyboardStyleGrid.setAdapter(this.keyboardStyleAdapter);
        // Stores the tapped position in the adapter's style data and redraws the grid, then, once
        // a model exists, rebuilds each resolved key style from the chosen template set so the
        // preview matches that style.
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                FontStyle styleData = keyboardStyleAdapter.styleData;
                styleData.size = pos;
                keyboardStyleAdapter.styleData = styleData;
                keyboardStyleAdapter.notifyDataSetChanged();

                if (skinModel != null) {
                    // Only positions 0 and 1 switch the template set. Any other position still
                    // stores the mode but keeps the previous styleInputs, and packing then fails
                    // at the resource-copy step.
                    themeStyle.mode = pos;
                    ThemeBuilder builder = skinModel;
                    builder.skinType = pos;
                    if (pos == 0) {
                        builder.styleInputs = builder.sourceStyles;
                    } else if (pos == 1) {
                        builder.styleInputs = builder.backupStyles;
                    }
                    // Only keys present in both the template set and resolvedStyles are touched.
                    // Geometry comes from the template while the color in item.name and the scale
                    // come from the current resolved entry, so earlier color and size choices
                    // survive a style switch.
                    for (Map.Entry<String, SkinConfig> entry : builder.styleInputs.entrySet()) {
                        String key = entry.getKey();
                        if (!TextUtils.isEmpty(key)) {
                            SkinConfig template = entry.getValue();
                            SkinConfig keyData = builder.resolvedStyles.get(key);
                            if (template != null && keyData != null) {
                                String title = keyData.title;
                                if (!TextUtils.isEmpty(title)) {
                                    ItemSpec item = new ItemSpec();
                                    item.enabled = template.item.enabled;
                                    item.path = template.item.path;
                                    item.count = template.item.count;
                                    // key separator lines are hidden in the Android L style
                                    if (builder.skinType == 0) {
                                        if ("LINE_HIDE".equals(title)) {
                                            keyData.title = "LINE";
                                        }
                                    } else if (builder.skinType == 1 && "LINE".equals(title)) {
                                        keyData.title = "LINE_HIDE";
                                    }
                                    item.name = keyData.item.name;
                                    item.height = template.item.height;
                                    item.scale = keyData.item.scale;
                                    // Items with an image path that are not enabled get a width
                                    // equal to their height; others scale it, so height 100 at
                                    // scale 1.1 gives width 110.
                                    item.width = !TextUtils.isEmpty(template.item.path) && !item.enabled
                                            ? item.height : (int) (item.height * item.scale);
                                    keyData.item = item;
                                }
                                // Templates without values get their group re-rooted under the res
                                // folder of the chosen style, keeping the template's keys and
                                // option values.
                                if (template.values == null) {
                                    OptionGroup image = new OptionGroup();
                                    String imageName = template.group.label;
                                    String imagePath = null;
                                    if (builder.skinType == 0) {
                                        imagePath = "custom/skin/theme/default/res/".concat(String.valueOf(imageName));
                                    } else if (builder.skinType == 1) {
                                        imagePath = "custom/skin/theme/androidL/res/".concat(String.valueOf(imageName));
                                    }
                                    image.label = imagePath;
                                    image.keys = template.group.keys;
                                    image.optionValues = template.group.optionValues;
                                    keyData.group = image;
                                }
                                // The loop walks styleInputs, not resolvedStyles, so writing
                                // into resolvedStyles does not disturb the iteration.
                                builder.resolvedStyles.put(key, keyData);
                            }
                        }
                    }
                    // Both the map and the drawables are pushed again because the template switch
                    // can change image paths as well as sizes.
                    skinDataMap = builder.resolvedStyles;
                    previewView.setBgDrawablesMap(skinModel.getDrawables());
                    previewView.setUserDefSkinDataMap(skinDataMap);
                }
            }
        };
        this.keyboardStyleGrid.setOnItemClickListener(onItemClickListener);
        this.fontGrid = ((UserDefGridView) this.rootView
                .findViewById(R.id.user_define_key_font_gridview));
        FontStyle fontStyleFontData = new FontStyle();
        fontStyleFontData.fontNames = this.fontStyleNames;
        fontStyleFontData.typefaces = this.fontTypefaces;
        fontStyleFontData.bold = false;
        this.fontAdapter = new UserDefSkinStyleAdapter(context, fontStyleFontData);
        this.fontGrid.setAdapter(this.fontAdapter);
        // Font position 0 stands for the built-in font: themeStyle.file keeps just that name and
        // the preview uses the default paint; any other position stores the asset path of that
        // font's ttf file.
        AdapterView.OnItemClickListener fontClickListener = new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                FontStyle styleData = fontAdapter.styleData;
                styleData.size = pos;
                fontAdapter.styleData = styleData;
                fontAdapter.notifyDataSetChanged();

                // Same path scheme as loadFonts, so the selected file is the one whose typeface
                // the grid cell shows.
                String fontPath = SkinPaths.FONT_DIR + File.separator + fontStyleNames[pos] + ".ttf";
                if (pos == 0) {
                    themeStyle.file = fontStyleNames[0];
                    previewView.setUserDefSkinAbcPaint(null);
                } else {
                    themeStyle.file = fontPath;
                    previewView.setUserDefSkinAbcPaint(fontPath);
                }
            }
        };
        this.fontGrid.setOnItemClickListener(fontClickListener);
        this.capitalSwitch = ((ImageView) this.rootView
                .findViewById(R.id.user_define_letter_capital_big));
        // Each tap flips the switch image and, when a model exists, applies layout mode 0 or 1
        // through applyLayoutMode and shows the map it returns; themeStyle.type records the mode
        // for packing.
        this.capitalSwitch.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (uppercaseEnabled) {
                    uppercaseEnabled = false;
                    capitalSwitch.setImageResource(R.drawable.switch_off);

                    if (skinModel != null) {
                        themeStyle.type = 0;
                        skinDataMap = skinModel.applyLayoutMode(0);
                        previewView.setUserDefSkinDataMap(skinDataMap);
                    }
                    // Returns so that only one branch runs per tap.
                    return;
                }

                uppercaseEnabled = true;
                capitalSwitch.setImageResource(R.drawable.switch_on);

                if (skinModel != null) {
                    themeStyle.type = 1;
                    skinDataMap = skinModel.applyLayoutMode(1);
                    previewView.setUserDefSkinDataMap(skinDataMap);
                }
            }
        });
        this.fontColorPicker = ((ColorPickerView) this.rootView
                .findViewById(R.id.user_define_font_color_colorPicker));
        // Writes the picked color, as hex text, into themeStyle and into item.name of every
        // resolved style that has a title, then refreshes the preview.
        this.fontColorPicker.setPickerColorChangedListener(new IndexListener() {
            public final void onIndexChanged(int color) {
                if (skinModel != null) {
                    String keyboardKeyColor = ColorUtil.toHexString(color);
                    themeStyle.name = keyboardKeyColor;
                    ThemeBuilder builder = skinModel;
                    HashMap<String, SkinConfig> stringStyleMap = builder.resolvedStyles;
                    Iterator<Map.Entry<String, SkinConfig>> stringStyleMapIterator = stringStyleMap.entrySet().iterator();

                    while (stringStyleMapIterator.hasNext()) {
                        Map.Entry<String, SkinConfig> objectSkinDataEntry = stringStyleMapIterator.next();
                        String title = objectSkinDataEntry.getKey();
                        SkinConfig skinConfig = builder.resolvedStyles.get(title);
                        if (!TextUtils.isEmpty(title)
                                && skinConfig != null
                                && !TextUtils.isEmpty(skinConfig.title)
                                && !TextUtils.isEmpty(skinConfig.title)) {
                            skinConfig.item.name = keyboardKeyColor;
                            // put on a key that already exists only replaces its value, which is
                            // not a structural change, so the entrySet iterator stays valid.
                            builder.resolvedStyles.put(title, skinConfig);
                        }
                    }

                    skinDataMap = skinModel.resolvedStyles;
                    previewView.setUserDefSkinDataMap(skinDataMap);
                }
            }
        });
        this.keySizeSeekBar = ((SeekBar) this.rootView
                .findViewById(R.id.user_define_key_size_seekbar));
        this.keySizeSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Progress indexes scaleFactors directly. Each titled style gets the new
                    // scale, and its width follows the same rule as in the style-grid listener;
                    // for height 80 at progress 4 the width becomes 96.
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        if (skinModel != null) {
                            themeStyle.scale = scaleFactors[progress];
                            ThemeBuilder builder = skinModel;
                            float progressScale = scaleFactors[progress];
                            HashMap<String, SkinConfig> stringStyleMap = builder.resolvedStyles;
                            Iterator<Map.Entry<String, SkinConfig>> stringStyleMapIterator = stringStyleMap.entrySet().iterator();

                            while (stringStyleMapIterator.hasNext()) {
                                Map.Entry<String, SkinConfig> stringSkinDataEntry = stringStyleMapIterator.next();
                                String keyboardPath = stringSkinDataEntry.getKey();
                                SkinConfig themeSkinConfig = builder.resolvedStyles.get(keyboardPath);
                                if (!TextUtils.isEmpty(keyboardPath)
                                        && themeSkinConfig != null
                                        && !TextUtils.isEmpty(themeSkinConfig.title)
                                        && !TextUtils.isEmpty(themeSkinConfig.title)) {
                                    themeSkinConfig.item.scale = progressScale;
                                    int size = themeSkinConfig.item.height;
                                    if (!TextUtils.isEmpty(themeSkinConfig.item.path) && !themeSkinConfig.item.enabled) {
                                        themeSkinConfig.item.width = size;
                                    } else {
                                        themeSkinConfig.item.width = ((int) (size * progressScale));
                                    }
                                    builder.resolvedStyles.put(keyboardPath, themeSkinConfig);
                                }
                            }
                            skinDataMap = skinModel.resolvedStyles;
                            previewView.setUserDefSkinDataMap(skinDataMap);
                        }
                    }

                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        this.transparencySeekBar = ((SeekBar) this.rootView
                .findViewById(R.id.user_define_keyboard_transparency_seekbar));
        this.transparencySeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress 0 to 100 maps inversely onto alpha 255 to 0; progress 50 gives
                        // 255 minus 127, so 128. This listener works even before a model exists.
                        int alpha = 255 - (int) (255.0F * (progress / 100.0F));
                        themeStyle.alpha = alpha;
                        previewView.setUserDefSkinAlpha(alpha);
                    }

                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        this.lastStepButton = ((Button) this.rootView
                .findViewById(R.id.user_define_skin_last_step));
        // Returns to the image-choosing step without packing anything.
        this.lastStepButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                listener.onChooseImage();
            }
        });
        this.experienceButton = ((Button) this.rootView
                .findViewById(R.id.user_define_skin_experience));
        this.experienceButton.setOnClickListener(new View.OnClickListener() {
            // Packs the current choices in the background: debounces taps, checks that the cached
            // picture exists, shows a progress dialog and posts message 3 with the picture path to
            // the worker.
            public final void onClick(View view) {
                long currentTimeMillis = System.currentTimeMillis();
                // A tap within 1000 ms of the previous one is ignored but still refreshes the
                // timestamp, so steady tapping keeps being ignored.
                if (currentTimeMillis - lastClickTime <= 1000L) {
                    lastClickTime = currentTimeMillis;
                    return;
                }

                lastClickTime = currentTimeMillis;

                if (TextUtils.isEmpty("userdefined_theme_pic_id")) {
                    toast = ToastUtil.showToast(context, toast, R.string.user_define_theme_fail);
                    return;
                }

                // The same cached picture that worker message 0 decodes for the preview.
                File file = new File(SkinDirs.IMAGE_CACHE_DIR, "userdefined_theme_pic_id");
                if (!file.exists()) {
                    toast = ToastUtil.showToast(context, toast, R.string.user_define_theme_fail);
                    return;
                }

                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, themeStyle.toString());
                }

                if (themeStyle == null) {
                    toast = ToastUtil.showToast(context, toast, R.string.user_define_theme_fail);
                    return;
                }

                // The dialog is created once and reused; uiHandler messages 2 and 4 dismiss it.
                if (progressDialog == null) {
                    String title = context.getString(R.string.theme_generate);
                    String message = context.getString(R.string.setting_themegenerate_waiting_text);
                    progressDialog = DialogUtil.createProgressDialog(context, title, message,
                            null, null);
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                // The picture path goes to the worker as msg.obj, and the worker copies it into
                // the theme as bg.png.
                workerHandler.sendMessage(workerHandler.obtainMessage(3,
                        file.getPath()));
            }
        });
    }

    /**
     * Slot 0 stays null so the first font name means the system default; every other slot is
     * loaded from FONT_DIR as name plus .ttf, the path the font grid and packing also use.
     */
    private void loadFonts() {
        this.fontTypefaces[0] = null;
        for (int i = 1; i < this.fontStyleNames.length; i++) {
            String fontPath = SkinPaths.FONT_DIR + File.separator + this.fontStyleNames[i] + ".ttf";
            Typeface fontTypeface = FontUtil.loadFromAssets(context, fontPath);
            this.fontTypefaces[i] = fontTypeface;
        }
    }

    /**
     * Snapshots the preview through its drawing cache and writes it as a JPEG of quality 75 to
     * previewDir under previewName plus _preview, replacing any older file. It returns that file
     * name, for example user-defined_123_preview, and returns null when there is no usable cache
     * bitmap or writing fails.
     */
    final String savePreview(String previewDir, String previewName) {
        this.previewView.setDrawingCacheEnabled(true);
        Bitmap finalBitmap = this.previewView.getDrawingCache();

        if ((finalBitmap != null) && !finalBitmap.isRecycled()) {
            FileUtil.mkdirs(previewDir);
            StringBuilder nameBuilder = new StringBuilder().append(previewName)
                    .append("_preview");
            File file = new File(previewDir, nameBuilder.toString());
            if (file.exists()) {
                file.delete();
            }

            OutputStream outputStream = null;
            try {
                file.createNewFile();
                outputStream = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                // The return value is fixed before finally runs, and finally still closes the
                // stream and drops the cache on this success path.
                return previewName + "_preview";
            } catch (FileNotFoundException e) {
                if (finalBitmap != null) {
                    finalBitmap.recycle();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException closeException) {
                    }
                }
            } catch (IOException e) {
                if (finalBitmap != null) {
                    finalBitmap.recycle();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException closeException) {
                    }
                }
            } finally {
                if (finalBitmap != null) {
                    // The bitmap is the view's own cache: drop it through the view so the next
                    // save or draw builds a fresh one.
                    this.previewView.destroyDrawingCache();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException closeException) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Callers get the inflated layout, which holds every control wired up in the constructor.
     */
    public final View getView() {
        return this.rootView;
    }

    /**
     * Each connection posts a fresh build, which replaces previewBitmap and skinModel once it
     * finishes.
     */
    public final void onConnected() {
        this.workerHandler.sendEmptyMessage(0);
    }

    public final void onDisconnected() {
    }

    /**
     * Serves as both the worker thread and its Handler.Callback: message 0 builds the preview
     * model and message 3 packs the theme, and each returns true so the message counts as handled.
     */
    final class UserDefThemeThread
            extends HandlerThread
            implements Handler.Callback {
        public UserDefThemeThread(String name) {
            super(name);
        }

        public final boolean handleMessage(Message msg) {
            if (released) {
                return true;
            }

            switch (msg.what) {
                case 0:
                    // The fixed cache file the experience button also checks for.
                    String previewPath = new File(SkinDirs.IMAGE_CACHE_DIR, "userdefined_theme_pic_id")
                            .getAbsolutePath();
                    previewBitmap = BitmapUtils.decodeFile(previewPath);
                    if (previewBitmap != null) {
                        int previewBitmapWidth = previewBitmap.getWidth();
                        int previewBitmapHeight = previewBitmap.getHeight();
                        // A zero width would make the height division below fail, so that case
                        // leaves the model null and message 1 reports failure.
                        if (previewBitmapWidth != 0) {
                            // The preview is 80% of the screen width, and its height keeps the
                            // picture's aspect ratio; on a 1080-wide screen a 1000 by 600 picture
                            // gives 864 by 518.
                            previewWidth = ((int) (screenWidth * 0.8F));
                            previewHeight = (previewWidth * previewBitmapHeight / previewBitmapWidth);
                            // The factor that brings the picture to the preview width, 864 divided
                            // by 1000 = 0.864 in the example, so the scaled bitmap matches the
                            // preview's size.
                            float scaledDensity = (float) (int) (DisplayUtils.getDisplayMetrics(context).widthPixels * 0.8F)
                                    / previewBitmapWidth;
                            previewBitmap = BitmapUtils.scale(previewBitmap, scaledDensity);
                            // When the low four bits of this service value equal 1 the py_26
                            // preview template is used; every other value uses py_9.
                            int alphabetMode = imeService.getInt(4131);
                            boolean isQwertyKeyboard = (alphabetMode >> 0 & 0xF) == 1;
                            ThemeBuilder builder = new ThemeBuilder(context, previewWidth, previewHeight);
                            builder.skinTemplate = !isQwertyKeyboard
                                    ? new ThemeConfigLoader(builder.context, "custom/skin/preview/py_9.ini")
                                    : new ThemeConfigLoader(builder.context, "custom/skin/preview/py_26.ini");
                            // The order matters. The empty resolved map and both template sets
                            // must exist, and drawables be prepared, before resolveStyles
                            // runs. Both sets are loaded once so the style grid can switch between
                            // them without reloading.
                            builder.resolvedStyles = new HashMap<>();
                            builder.sourceStyles = builder.skinTemplate.loadTheme("custom/skin/preview/default.ini");
                            builder.backupStyles = builder.skinTemplate.loadTheme("custom/skin/preview/androidL.ini");
                            builder.buildDrawables();
                            builder.styleInputs = builder.sourceStyles;
                            builder.resolveStyles();
                            // Published only when complete, so the UI never sees a half-built model.
                            skinModel = builder;
                        }
                    }

                    // Sent even when decoding or the size check failed; case 1 on the UI side
                    // sorts out success from failure.
                    uiHandler.sendEmptyMessage(1);
                    break;
                case 3:
                    // An empty path ends the request without any reply, so the progress dialog
                    // stays up.
                    String packThemePath = (String) msg.obj;
                    if (TextUtils.isEmpty(packThemePath)) {
                        return true;
                    }

                    // The same object the UI listeners write, so these reads see the current
                    // choices.
                    com.valsaro.inputmethod.service.skin.SkinConfig themeSkinConfig = themeStyle;
                    Context context = UserDefSkinSettingView.this.context;
                    // Index 0 is the screen width, which also names the resolution folder created
                    // below.
                    int[] resolutions = new int[]{screenWidth, screenHeight};

                    String userDefineDir = com.valsaro.inputmethod.service.layout.data.SkinPaths.getUserDefineDirectory();
                    // The current time in milliseconds makes the id distinct for requests made in
                    // different milliseconds; it names the snapshot, the working folders and the
                    // archive.
                    String userDefineThemeId = "user-defined_" + System.currentTimeMillis();

                    // A failed snapshot only triggers message 4; the steps below still run and
                    // depend on their own results.
                    String previewName = savePreview(userDefineDir, userDefineThemeId);
                    if (TextUtils.isEmpty(previewName)) {
                        Message previewMessage = Message.obtain();
                        previewMessage.what = 4;
                        if ((uiHandler != null) && (!released)) {
                            uiHandler.sendMessage(previewMessage);
                        }
                    }

                    String packThemeName = userDefineDir + previewName;
                    String userDefineThemePath = com.valsaro.inputmethod.service.layout.data.SkinPaths.getUserDefineDirectory();
                    // The archive goes to directory/id.it, while files are assembled under
                    // directory/id/id, so the working folder's top level holds a single theme
                    // folder.
                    String savePath = userDefineThemePath + File.separator + userDefineThemeId + ".it";
                    // the theme is assembled in this folder and packed into savePath
                    String themeFloder = userDefineThemePath + File.separator + userDefineThemeId;
                    FileUtil.mkdirs(themeFloder);
                    String themeIniFolder = themeFloder + File.separator + userDefineThemeId;
                    FileUtil.mkdirs(themeIniFolder);
                    String themePackPath = null;
                    // Becomes true only when every step through image.ini succeeds; otherwise
                    // themePackPath stays null and the UI reports failure.
                    boolean packThemeFlag = false;

                    // Both an empty info.ini and a copy of the snapshot under the first preview
                    // file name must succeed before info.ini is filled in.
                    if (FileUtil.FileOps.createFile(themeIniFolder + File.separator + "info.ini")
                            && FileUtil.copyFile(packThemeName, themeIniFolder
                            + File.separator + com.valsaro.inputmethod.service.layout.data.SkinPaths.previewFileNames[0], true)) {
                        String infoIniPath = themeIniFolder + File.separator + "info.ini";
                        // Builds a single THEME_INFO section whose lines are added by
                        // SkinIniEditor.appendLine, with the snapshot name, theme id and chosen
                        // alpha among them.
                        StringBuffer infoBuffer = new StringBuffer();
                        infoBuffer.append("[");
                        infoBuffer.append("THEME_INFO");
                        infoBuffer.append("]");
                        infoBuffer.append('\n');
                        SkinIniEditor.appendLine(infoBuffer, "Platform", "Android");
                        SkinIniEditor.appendLine(infoBuffer, "Name", "\u6211\u7684\u76ae\u80a4");
                        SkinIniEditor.appendLine(infoBuffer, "Author", "ExampleVendor");
                        SkinIniEditor.appendLine(infoBuffer, "Protocol_Version", "1.0");
                        SkinIniEditor.appendLine(infoBuffer, "Version", "1.0");
                        SkinIniEditor.appendLine(infoBuffer, "Preview_Image", com.valsaro.inputmethod.service.layout.data.SkinPaths.previewFileNames[0]);
                        SkinIniEditor.appendLine(infoBuffer, "Resolution",
                                String.valueOf(resolutions[1]) + "x" + resolutions[0]);
                        SkinIniEditor.appendLine(infoBuffer, "ID", userDefineThemeId);
                        SkinIniEditor.appendLine(infoBuffer, "DEFAULT_OFFSET_SUPPORT", "1");
                        SkinIniEditor.appendLine(infoBuffer, "DESCRIPTION", "this is user define theme");
                        SkinIniEditor.appendLine(infoBuffer, "THEME_FROM", "1");
                        // The alpha from the transparency seekbar, for example 128 at progress 50.
                        SkinIniEditor.appendLine(infoBuffer, "THEME_ALPHA", String.valueOf(themeSkinConfig.alpha));

                        if (SkinIniEditor.writeFile(infoIniPath, infoBuffer.toString())) {
                            boolean fontReady;
                            // An empty font setting stops packing; a name containing Default, as
                            // font position 0 stores, needs no copy; any other value is an asset
                            // path copied into the theme as font.ttf.
                            if (TextUtils.isEmpty(themeSkinConfig.file)) {
                                fontReady = false;
                            } else if (themeSkinConfig.file.contains("Default")) {
                                fontReady = true;
                            } else {
                                fontReady = FileUtil.copyFontFile(context, themeSkinConfig.file,
                                        themeIniFolder + File.separator + "font.ttf", true, true);
                            }

                            if (!fontReady) {
                                if (DebugLog.isEnabled()) {
                                    DebugLog.debug("UserDefThemeCreator", "copyUserDefSkinFontFile return false");
                                }
                            } else {
                                // Resolution folder named by the screen width, for example
                                // id/1080/res below the theme folder.
                                String themePathFolder = themeIniFolder + File.separator + resolutions[0];
                                FileUtil.mkdirs(themePathFolder);
                                String themeResFolder = themePathFolder + File.separator
                                        + "res";
                                FileUtil.mkdirs(themeResFolder);
                                String assetsResDirName = "";
                                boolean keyboardBgFlag;

                                // Mode 0 copies the default resource assets and mode 1 the Android
                                // L ones; any other mode counts as a failed copy and ends packing.
                                if (themeSkinConfig.mode == 0) {
                                    assetsResDirName = SkinPaths.DEFAULT_THEME_RES_DIR;
                                    keyboardBgFlag = FileUtil.copyAssetsDir(context,
                                            assetsResDirName, themeResFolder);
                                } else if (themeSkinConfig.mode == 1) {
                                    assetsResDirName = SkinPaths.ANDROID_L_RES_DIR;
                                    keyboardBgFlag = FileUtil.copyAssetsDir(context,
                                            assetsResDirName, themeResFolder);
                                } else {
                                    keyboardBgFlag = false;
                                }

                                if (keyboardBgFlag) {
                                    // The user's picture becomes the keyboard background as
                                    // res/bg.png.
                                    if (FileUtil.copyFile(packThemePath,
                                            themeResFolder + File.separator + "bg.png", true)) {
                                        FileUtil.mkdirs(themePathFolder);
                                        if (FileUtil.FileOps.createFile(themePathFolder + File.separator + "style.ini")) {
                                            String styleIniFileName;
                                            String imageIniFileName;
                                            String style = "";
                                            String image = "";
                                            // The style and image ini templates follow the same
                                            // mode choice as the resource assets.
                                            if (themeSkinConfig.mode == 0) {
                                                styleIniFileName = SkinPaths.DEFAULT_STYLE_INI;
                                                imageIniFileName = SkinPaths.DEFAULT_IMAGE_INI;
                                            } else if (themeSkinConfig.mode == 1) {
                                                styleIniFileName = SkinPaths.ANDROID_L_STYLE_INI;
                                                imageIniFileName = SkinPaths.ANDROID_L_IMAGE_INI;
                                            } else {
                                                styleIniFileName = style;
                                                imageIniFileName = image;
                                            }

                                            StreamMapLoader iniStreamMapLoader = new StreamMapLoader();
                                            String styleIniPath = themePathFolder + File.separator + "style.ini";
                                            String keyboardKeyColor = themeSkinConfig.name;
                                            // key color with half opacity
                                            String opacity = ColorUtil.toHexString(
                                                    ConfigValueParser.parseColor(keyboardKeyColor) & 0xFFFFFF | 0x80000000);
                                            String abcFontColor = opacity;
                                            // In mode 1 the letter color becomes the int 0, whose
                                            // alpha bits are zero.
                                            if (themeSkinConfig.mode == 1) {
                                                abcFontColor = ColorUtil.toHexString(0);
                                            }

                                            HashMap<String, HashMap<String, String>> iniStreamMap;
                                            HashMap<String, String> className;
                                            // Loads the mode's style template from assets; the
                                            // numbered sections below are edited in this map and
                                            // then written as style.ini.
                                            iniStreamMap = iniStreamMapLoader.loadFromContext(context,
                                                    styleIniFileName, Boolean.TRUE, null);

                                            if (iniStreamMap != null) {
                                                // Most listed sections get the plain key color,
                                                // sections 610, 611, 618 and 644 get the
                                                // half-opacity color, 625 to 630 get the letter
                                                // color, and 614 also gets FS_Color.
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(602)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(603)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(605)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(606)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(607)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(608)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(609)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(610)),
                                                        "NM_Color", opacity);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(611)),
                                                        "NM_Color", opacity);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(612)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(614)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(614)),
                                                        "FS_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(617)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(618)),
                                                        "NM_Color", opacity);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(619)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(620)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(621)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(622)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(625)),
                                                        "NM_Color", abcFontColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(626)),
                                                        "NM_Color", abcFontColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(627)),
                                                        "NM_Color", abcFontColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(628)),
                                                        "NM_Color", abcFontColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(629)),
                                                        "NM_Color", abcFontColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(630)),
                                                        "NM_Color", abcFontColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(635)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(642)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(644)),
                                                        "NM_Color", opacity);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(645)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(646)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(651)),
                                                        "NM_Color", keyboardKeyColor);
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(654)),
                                                        "NM_Color", keyboardKeyColor);
                                                // Mode 1 additionally sets Type 17 on the same
                                                // sections 625 to 630 that received the letter
                                                // color.
                                                if (themeSkinConfig.mode == 1) {
                                                    SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(625)),
                                                            "Type", Integer.toString(17));
                                                    SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(626)),
                                                            "Type", Integer.toString(17));
                                                    SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(627)),
                                                            "Type", Integer.toString(17));
                                                    SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(628)),
                                                            "Type", Integer.toString(17));
                                                    SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(629)),
                                                            "Type", Integer.toString(17));
                                                    SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(630)),
                                                            "Type", Integer.toString(17));
                                                }
                                                // Any non-empty font setting points these sections
                                                // at font.ttf in the theme folder.
                                                if ((themeSkinConfig.file != null) && (!themeSkinConfig.file.equalsIgnoreCase(""))) {
                                                    SkinIniEditor.setRawAttribute(iniStreamMap.get(Integer.toString(602)),
                                                            "Font", "font.ttf");
                                                    SkinIniEditor.setRawAttribute(iniStreamMap.get(Integer.toString(605)),
                                                            "Font", "font.ttf");
                                                    SkinIniEditor.setRawAttribute(iniStreamMap.get(Integer.toString(606)),
                                                            "Font", "font.ttf");
                                                    SkinIniEditor.setRawAttribute(iniStreamMap.get(Integer.toString(608)),
                                                            "Font", "font.ttf");
                                                    SkinIniEditor.setRawAttribute(iniStreamMap.get(Integer.toString(609)),
                                                            "Font", "font.ttf");
                                                    SkinIniEditor.setRawAttribute(iniStreamMap.get(Integer.toString(610)),
                                                            "Font", "font.ttf");
                                                    SkinIniEditor.setRawAttribute(iniStreamMap.get(Integer.toString(611)),
                                                            "Font", "font.ttf");
                                                    SkinIniEditor.setRawAttribute(iniStreamMap.get(Integer.toString(651)),
                                                            "Font", "font.ttf");
                                                }
                                                // Type 0 writes 1 and any other type writes 0 into
                                                // PINYIN_LETTER_LOWERCASE of section 1, next to the
                                                // chosen scale as TEXT_SIZE_RATIO, for example 1.2.
                                                int letterCapital = 1;

                                                if (themeSkinConfig.type == 0) {
                                                    letterCapital = 1;
                                                } else {
                                                    letterCapital = 0;
                                                }

                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(1)),
                                                        "PINYIN_LETTER_LOWERCASE", Integer.toString(letterCapital));
                                                SkinIniEditor.setAttribute(iniStreamMap.get(Integer.toString(1)),
                                                        "TEXT_SIZE_RATIO", Float.toString(themeSkinConfig.scale));
                                            }

                                            boolean result = IniFiles.saveIni(iniStreamMap, styleIniPath);
                                            if (result) { // write style successfully
                                                if (FileUtil.FileOps.createFile(themePathFolder + File.separator + "image.ini")) {
                                                    int width;
                                                    int height;
                                                    int left, right, bottom, top;
                                                    String imageIniFilePath = themePathFolder + File.separator + "image.ini";
                                                    // The map variable is reused for the image template,
                                                    // so from here on it holds image.ini data.
                                                    iniStreamMap = iniStreamMapLoader.loadFromContext(context, imageIniFileName,
                                                            Boolean.TRUE, null);
                                                    if (iniStreamMap != null) {
                                                        Bitmap packThemeBitmap = BitmapUtils
                                                                .decodeFileArgb4444(packThemePath);
                                                        // Z_Rect is written as top, left, right, bottom from
                                                        // the picture size; a 1000 by 600 picture gives
                                                        // 0,100,900,480.
                                                        if (packThemeBitmap != null) {
                                                            width = packThemeBitmap.getWidth();
                                                            height = packThemeBitmap.getHeight();
                                                            left = (int) (width * 0.1);
                                                            right = (int) (width * 0.9);
                                                            top = 0;
                                                            bottom = (int) (height * 0.8);
                                                            className = iniStreamMap.get("Image1");
                                                            SkinIniEditor.setRawAttribute(className,
                                                                    "Z_Rect", top + "," + left + "," + right + "," + bottom);
                                                            // The bitmap is decoded only for its dimensions and
                                                            // is recycled right after.
                                                            packThemeBitmap.recycle();
                                                        }
                                                    }
                                                    // Saving image.ini is the last step; only its
                                                    // success allows packing.
                                                    if (IniFiles.saveIni(iniStreamMap, imageIniFilePath)) {
                                                        packThemeFlag = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (DebugLog.isEnabled()) {
                                    DebugLog.debug("UserDefThemeCreator", "copyUserDefSkinResFile return false");
                                }
                            }
                        }
                    }

                    // The assembled folder is packed into the .it file and then deleted, leaving
                    // only the archive.
                    if (packThemeFlag) {
                        themePackPath = savePath;
                        ThemeFileLocator.packTheme(themeFloder, themePackPath);
                        FileUtil.deleteDir(themeFloder);
                    }

                    // The reply always carries the id, while itpath is null unless packing ran;
                    // uiHandler case 2 uses that to tell success from failure.
                    Message resultMsg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("itpath", themePackPath);
                    bundle.putString("id", userDefineThemeId);
                    resultMsg.setData(bundle);
                    resultMsg.what = 2;
                    if ((uiHandler != null)
                            && (!released)) {
                        uiHandler.sendMessage(resultMsg);
                    }
                    break;
            }
            return true;
        }
    }
}
