/*
 * Shows one category of expression images as a grid with a DividerItemDecoration and the delete
 * button hidden. load asks the PhraseManager taken from settings for the category's entries under
 * settings.getLocale(). onExpressionsLoaded keeps only results for this category and passes the
 * list to the inner Adapter. On each bind, the Adapter rewrites checked, sortIndex, emoji and
 * commitType on the Expression from its candidates list and the current getLocale() value. It then
 * loads the image and reports taps through Callback.
 */
package com.valsaro.inputmethod.input.view.display.panel;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.controller.api.PhraseManager;
import com.valsaro.inputmethod.input.view.display.common.DividerItemDecoration;
import com.valsaro.inputmethod.input.view.util.MutablePair;
import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputx.R;

import java.util.List;

public final class ExpressionPanel {

    private final Context context;
    private final RecyclerView recyclerView;
    private LinearLayout emptyView;
    private final String category;
    private final boolean fiveColumns;
    private PhraseManager data;
    private final FeatureHost settings;
    private Callback listener;
    private Adapter adapter;

    public final View view;

    public ExpressionPanel(Context context, String category, FeatureHost settings, Callback listener) {
        this.context = context;
        this.category = category;
        // Read once here, so a later change to isActive() does not alter the column count of 5 or
        // 4.
        this.fiveColumns = settings.isActive();
        this.settings = settings;
        this.data = settings.getPhrases();
        this.listener = listener;

        view = LayoutInflater.from(context).inflate(R.layout.recycleview_emoji, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.emoji_recycleview);
        recyclerView.setNestedScrollingEnabled(false);
        ImageView deleteButton = (ImageView) view.findViewById(R.id.emoji_delete);
        deleteButton.setVisibility(View.GONE);

        emptyView = (LinearLayout) view.findViewById(R.id.no_content_parent);
        emptyView.setVisibility(View.GONE);

        adapter = new Adapter(context, listener, settings);
        recyclerView.setLayoutManager(new GridLayoutManager(context, fiveColumns ? 5 : 4));
        recyclerView.addItemDecoration(new DividerItemDecoration(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * A result for another category returns early without touching any view. For an empty result,
     * only "common" switches to the empty view, and the adapter keeps whatever list it had.
     */
    private void onExpressionsLoaded(String category, boolean viaTag, List expressions) {
        if (!this.category.equals(category)) {
            return;
        }
        if (expressions != null && !expressions.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            if (this.category.equals("common")) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The raw List goes into List<Expression> as an unchecked assignment; elements are cast to
        // Expression only when onBindViewHolder reads them.
        adapter.expressions = expressions;
        adapter.category = category;
        adapter.notifyDataSetChanged();
    }

    public final void load() {
        // Unlike EmojiPanel.load, there is no check for an already loaded list, so each call
        // starts a new search.
        data.searchEntries(category, settings.getLocale(), this::onExpressionsLoaded);
    }

    final class Adapter extends RecyclerView.Adapter {

        private Context context;
        List<Expression> expressions;
        String category;
        private FeatureHost settings;
        private Callback listener;

        public Adapter(Context context, Callback listener, FeatureHost settings) {
            this.context = context;
            this.settings = settings;
            this.listener = listener;
        }

        private void onItemClicked(Expression expression, View v) {
            listener.onExpressionSelected(category, expression);
        }

        @Override public final int getItemCount() {
            return expressions == null ? 0 : expressions.size();
        }

        @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder h = (Holder) holder;
            Expression expression = expressions.get(position);
            // cachedPath is overwritten with the getLocale() value on every bind.
            expression.cachedPath = settings.getLocale();

            List<String> suitedApps = expression.candidates;

            MutablePair<Boolean, Integer> status;
            // With no candidates, or when getLocale() returns null, checked becomes true and
            // sortIndex 0 without any scan of the list.
            if (suitedApps == null || suitedApps.isEmpty()) {
                status = new MutablePair<>(true, 0);
            } else {
                String currentApp = settings.getLocale();
                if (currentApp == null) {
                    status = new MutablePair<>(true, 0);
                } else {
                    boolean checked = false;
                    boolean containsWeChat = false;
                    boolean containsQQ = false;
                    // The first pass flags the two package names, skipping empty entries. The
                    // second pass sets checked if any entry is empty or equals getLocale().
                    // Example: candidates ["com.tencent.mm", ""] give checked true from the empty
                    // entry, and sortIndex 2 because only the first name is listed.
                    for (String suitedApp : suitedApps) {
                        if (!TextUtils.isEmpty(suitedApp)) {
                            if (suitedApp.equals("com.tencent.mm")) {
                                containsWeChat = true;
                            }
                            if (suitedApp.equals("com.tencent.mobileqq")) {
                                containsQQ = true;
                            }
                        }
                    }
                    for (String suitedApp : suitedApps) {
                        if (TextUtils.isEmpty(suitedApp) || suitedApp.equals(currentApp)) {
                            checked = true;
                            break;
                        }
                    }

                    // 1. 在微信和QQ都可以使用，1
                    // 2. 在微信可以使用，2
                    // 3. 在QQ可以使用，3
                    // 4. 在其它应用可以使用，0
                    int sortIndex;
                    // Inside this branch, sortIndex depends only on which of the two names appear
                    // in candidates, not on getLocale().
                    if (containsWeChat && containsQQ) {
                        sortIndex = 1;
                    } else if (containsWeChat) {
                        sortIndex = 2;
                    } else if (containsQQ) {
                        sortIndex = 3;
                    } else {
                        sortIndex = 0;
                    }
                    status = new MutablePair<>(checked, sortIndex);
                }
            }

            expression.checked = status.first;
            // Every bound item is marked as not an emoji, whatever the provider set.
            expression.emoji = false;


            // 转换部分表情
            int commitType = expression.commitType;
            // Each pair maps both of its members to one value, so every bind converts from the
            // pack's own type whatever an earlier bind stored: under "com.tencent.mobileqq" 1
            // becomes 5 (6 becomes 7), and under any other getLocale() result that 5 becomes 1
            // again (7 becomes 6). Other commitType values stay unchanged.
            switch (String.valueOf(settings.getLocale())) {
                // String.valueOf turns a null getLocale() into "null", which reaches default
                // instead of making the switch throw a NullPointerException.
                case "com.tencent.mobileqq":
                    if (commitType == 1 || commitType == 5)
                        commitType = 5;
                    else if (commitType == 6 || commitType == 7)
                        commitType = 7;
                    break;
                // This case falls through to default, so it converts exactly as any other value
                // does.
                case "com.tencent.mm":
                default:
                    if (commitType == 1 || commitType == 5)
                        commitType = 1;
                    else if (commitType == 6 || commitType == 7)
                        commitType = 6;
                    break;
            }
            expression.commitType = commitType;

            expression.sortIndex = status.second;


            // As in EmojiPanel, the listener is reset on each bind so a recycled holder reports
            // the current item with the adapter's category.
            h.image.setOnClickListener(v -> onItemClicked(expression, v));
            // absPath is used as the provider delivered it; unlike EmojiPanel, nothing here builds
            // it, and the image is loaded without resizing.
            ImageLoadHelper.loadImage(context, h.image, expression.absPath);
        }

        @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expression, parent, false);
            return new Holder(v);
        }

        final class Holder extends RecyclerView.ViewHolder {

            ImageView image;

            public Holder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.emoji_image);
            }
        }
    }

    public interface Callback {
        void onExpressionSelected(String category, Expression expression);
    }
}
