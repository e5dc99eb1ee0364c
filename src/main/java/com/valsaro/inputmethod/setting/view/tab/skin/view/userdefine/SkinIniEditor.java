package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine;

import com.valsaro.inputmethod.service.layout.data.SkinPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;

/**
 * Writes the ini files of a user-defined skin: "key=value" lines, and attributes of the ini
 * sections loaded as maps.
 */
public final class SkinIniEditor {

    /**
     * @return the folder of the user-defined skin with this id
     */
    public static String getSkinPath(String skinId) {
        return SkinPaths.getUserDefineDirectory() + skinId;
    }

    public static void appendLine(StringBuffer buffer, String key, String value) {
        buffer.append(key).append('=').append(value).append('\n');
    }

    /**
     * Changes an attribute the section already has; a missing section or attribute stays as it is.
     */
    public static void setAttribute(HashMap<String, String> section, String key, String value) {
        if (section != null && section.containsKey(key)) {
            section.put(key, value);
        }
    }

    /**
     * Sets the attribute whether or not the section has it; a missing section is skipped.
     */
    public static void setRawAttribute(HashMap<String, String> section, String key, String value) {
        if (section != null) {
            section.put(key, value);
        }
    }

    /**
     * @return whether content was written to path (UTF-8), replacing the file
     */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
