/*
 * Imports user phrases from a UTF-8 file laid out like an INI file. Each [name] line starts a
 * group, and each key=value line under it adds the value as a phrase; the key only has to be
 * non-empty, and lines before the first header are ignored. Groups and phrases are gathered into
 * two flat lists, linked by the group's innerIndex stored in each phrase's parent, then passed to
 * UserPhraseStore.save with deleteAll true. The outcome comes back as a numeric code instead of an
 * exception.
 */
package com.valsaro.inputmethod.service.phrase;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.inputx.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 用户导入语料，依赖于UserPhraseStore
 */
public final class UserPhraseImporter {
    private Context context;

    private UserPhraseStore store;

    public UserPhraseImporter(Context context, UserPhraseStore store) {
        this.context = context;
        this.store = store;
    }

    /**
     * 返回值：0 成功，1006 超出限制只导入了部分，1000 保存失败，
     * 1001 文件不存在，1003 读取失败，1007 其他异常
     */
    public final int importFile(String path) {
        FileInputStream fIn = null;
        InputStreamReader in = null;
        BufferedReader br = null;
        try {
            fIn = new FileInputStream(path);
            in = new InputStreamReader(fIn, Charset.forName("utf-8"));
            br = new BufferedReader(in);

            ArrayList<UserPhraseGroup> groups = new ArrayList<UserPhraseGroup>();
            ArrayList<UserPhraseEntry> phrases = new ArrayList<UserPhraseEntry>();

            String line = null;
            // partialImport records any loss from the limits below and turns a successful save
            // into 1006.
            boolean firstLine = true, partialImport = false;
            UserPhraseGroup currentGroup = null;
            int groupIndex = 0, sortIndex = 0;

            String defaultName = context.getResources().getString(
                    R.string.user_phrase_default_group_name);
            String groupName = context.getResources().getString(
                    R.string.user_phrase_group_name);
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (firstLine) {
                    String bom = "\uFEFF";
                    if (line.startsWith(bom)) {
                        line = line.substring(1);
                    }
                    firstLine = false;
                }
                if (line.startsWith("#")) {
                    continue;
                } else if (line.startsWith("[") && line.endsWith("]")) {
                    // At most 20 groups: the 21st header stops reading entirely, so the phrases
                    // after it are lost too.
                    if (groupIndex >= 20){
                        partialImport = true;
                        break;
                    }
                    String name = line.substring(1, line.length() - 1);
                    currentGroup = new UserPhraseGroup();
                    //新建一个组，名字为空时使用默认名
                    if (!TextUtils.isEmpty(name)) {
                        if (name.length() > 10) {
                            name = name.substring(0, 10);
                        }
                        currentGroup.dataContent = name;
                    } else if (groupIndex == 0) {
                        currentGroup.dataContent = defaultName;
                    } else {
                        currentGroup.dataContent = groupName + groupIndex;
                    }
                    currentGroup.innerIndex = groupIndex;
                    currentGroup.type = -1;
                    currentGroup.status = 1;
                    groups.add(currentGroup);

                    groupIndex++;
                    // sortIndex restarts for each group, giving each phrase its 0-based position
                    // within its group.
                    sortIndex = 0;
                } else if (line.contains("=") && (currentGroup != null)) {
                    // At most 100 phrases per group; extra lines are skipped but reading
                    // continues, so later groups are still imported.
                    if (sortIndex >= 100) {
                        partialImport = true;
                        // 丢弃超出部分
                        continue;
                    }
                    int idx = line.indexOf("=");
                    String key = line.substring(0, idx).trim();
                    String value = line.substring(idx + 1).trim();
                    if (key.length() > 0) {
                        // 添加词条
                        UserPhraseEntry phrase = new UserPhraseEntry();
                        // Values over 500 characters are cut to 500 and count as a partial import.
                        if (value.length() > 500) {
                            value = value.substring(0, 500);
                            partialImport = true;
                        }
                        phrase.dataContent = value;
                        phrase.sortIndex = sortIndex;
                        phrase.parent = currentGroup.innerIndex;
                        phrase.status = 1;
                        phrases.add(phrase);

                        sortIndex++;
                    }
                }
            }

            // save runs even when no group was found, and then receives empty lists.
            if (store.save(groups, phrases, true)) {
                return partialImport ? 1006 : 0;
            }
            return 1000;
        } catch (FileNotFoundException e) {
            return 1001;
        } catch (IOException e) {
            return 1003;
        } catch (Exception e) {
            return 1007;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
