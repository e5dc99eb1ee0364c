/*
 * Builds relative locations for each theme folder, its res directory and its subject, style and
 * image ini files, plus a font folder, all as compile-time string constants under the shared
 * custom/skin root.
 */
package com.valsaro.inputmethod.service.skin;

import java.io.File;

/**
 * Relative paths; for example, DEFAULT_SUBJECT_INI is "custom/skin/theme/default/subject.ini". The
 * default and androidL themes share the same res, subject, style and image layout under their own
 * folders.
 */
public final class SkinPaths {
    /**
     * The root literal holds its own forward slash, while every later join uses File.separator, so
     * only the parts after "custom/skin" follow the platform separator.
     */
    private static final String THEME_DIR       = "custom/skin" + File.separator + "theme";
    
    /**
     * These leaf names have no leading separator, so joining them onto a theme folder keeps each
     * result relative.
     */
    private static final String THEME_RES_DIR   = "res";
    private static final String SUBJECT_INI     = "subject.ini";
    private static final String STYLE_INI       = "style.ini";
    private static final String IMAGE_INI       = "image.ini";
    
    public static final String  DEFAULT_THEME_DIR     = THEME_DIR + File.separator + "default";
    public static final String  DEFAULT_THEME_RES_DIR = DEFAULT_THEME_DIR + File.separator + THEME_RES_DIR;
    public static final String  DEFAULT_SUBJECT_INI   = DEFAULT_THEME_DIR + File.separator + SUBJECT_INI;
    public static final String  DEFAULT_STYLE_INI     = DEFAULT_THEME_DIR + File.separator + STYLE_INI;
    public static final String  DEFAULT_IMAGE_INI     = DEFAULT_THEME_DIR + File.separator + IMAGE_INI;
    
    public static final String  ANDROID_L_THEME_DIR     = THEME_DIR + File.separator + "androidL";
    /**
     * On a platform whose separator is "/", this yields "custom/skin/theme/androidL/res".
     */
    public static final String  ANDROID_L_RES_DIR = ANDROID_L_THEME_DIR + File.separator + THEME_RES_DIR;
    public static final String  ANDROID_L_SUBJECT_INI   = ANDROID_L_THEME_DIR + File.separator + SUBJECT_INI;
    public static final String  ANDROID_L_STYLE_INI     = ANDROID_L_THEME_DIR + File.separator + STYLE_INI;
    public static final String  ANDROID_L_IMAGE_INI     = ANDROID_L_THEME_DIR + File.separator + IMAGE_INI;
    
    /**
     * This sits beside the theme folder under the same root rather than inside it, so it is not
     * tied to the default or androidL theme.
     */
    public static final String FONT_DIR = "custom/skin" + File.separator + "font";
    
}
