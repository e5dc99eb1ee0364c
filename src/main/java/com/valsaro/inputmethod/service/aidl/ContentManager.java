package com.valsaro.inputmethod.service.aidl;

import android.os.Bundle;
import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.expression.EmojiPack;
import com.valsaro.inputmethod.service.expression.Expression;
import java.util.ArrayList;
import java.util.List;

/** Installed expression packs as the IME and the settings screens see them. */
public interface ContentManager {
    void register(Marker callback);

    void select(EmojiPack entity);

    void addListener(String packageName, EmojiUpdateListener listener);

    void addItem(String tabIndex, Expression item);

    void requestAssist(String key, String path, Bundle metas, UpdateCallback supportCallback);

    void queryItems(String key, String path, boolean outsideLoad, NamedFinishCallback<List<Expression>> listener);

    void addAll(ArrayList<EmojiPack> captures);

    void removeAll(List<String> ids);

    boolean contains(String emojiId);

    boolean delete(String entityId);

    void rename(String id);

    void clear();

    void sync();

    String getName();
}
