/*
 * Shows one category of emoji as a grid inside an inflated layout whose root view a pager adapter
 * attaches. load asks the ResultCallback for the category's items, and onEmojisLoaded receives
 * them. It keeps only a group whose title matches the category, copies that group's list and hands
 * it to the inner Adapter. The Adapter binds each Expression to an image and reports taps through
 * Callback, and the delete button reports through the same Callback.
 */
package com.valsaro.inputmethod.input.view.display.panel;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.service.aidl.ResultCallback;
import com.valsaro.inputmethod.service.expression.Expression;
import com.valsaro.inputmethod.service.expression.ExpressionGroup;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanel {
    private static final String defaultCategory = "a";

    private final Context context;
    private final RecyclerView recyclerView;
    private LinearLayout emptyView;
    private final String category;
    private ResultCallback provider;
    private Callback listener;
    private Adapter adapter;
    private GridLayoutManager layoutManager;

    private List<Expression> emojis;
    public final View view;

    public EmojiPanel(
        Context context,
        String category,
        FeatureHost host,
        ResultCallback provider,
        Callback listener
    ) {
        this.context = context;
        this.category = category;
        this.provider = provider;
        this.listener = listener;

        // Inflated with no parent; the pager adapter adds this view to its container later.
        view = LayoutInflater.from(context).inflate(R.layout.recycleview_emoji, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.emoji_recycleview);
        recyclerView.setNestedScrollingEnabled(false);
        emptyView = (LinearLayout) view.findViewById(R.id.no_content_parent);
        emptyView.setVisibility(View.GONE);

        ImageView deleteButton = (ImageView) view.findViewById(R.id.emoji_delete);
        deleteButton.setOnClickListener(this::onDeleteClicked);

        // The span count, 11 when host.isActive() and 7 otherwise, also decides where
        // onEmojisLoaded places its blank cell.
        layoutManager = new GridLayoutManager(context, host.isActive() ? 11 : 7);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new Adapter(context, listener, host);
        recyclerView.setAdapter(adapter);
    }

    private void onDeleteClicked(View view) {
        listener.onDelete();
    }

    private void onEmojisLoaded(ExpressionGroup group) {
        String title = group.title;
        // A group titled with any other category is ignored and changes nothing here.
        if (category.equals(title)) {
            List<Expression> tempEmojis = group.expressions;
            if (tempEmojis != null && !tempEmojis.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                // Only the "common" category switches to the empty view; other categories keep
                // their current visibility. Returning without storing a list leaves emojis null,
                // so a later load() asks again.
                if (category.equals("common")) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                return;
            }

            // Copying keeps the insertion below from changing the group's own list, though the
            // Expression objects themselves are shared.
            emojis = new ArrayList<>(tempEmojis);

            // Empty item at the last cell of the first row
            if (tempEmojis.size() >= layoutManager.getSpanCount()) {
                // With 7 columns and 20 emojis, a blank Expression goes in at index 6, giving 21
                // items whose first row holds six emojis and the blank. With fewer emojis than
                // columns, nothing is inserted.
                Expression extra = new Expression();
                emojis.add(layoutManager.getSpanCount() - 1, extra);
            }
            adapter.emojis = emojis;
            adapter.category = category;
            adapter.notifyDataSetChanged();
        }

    }

    public final void load() {
        // Skips the request once a non-empty list is held, so repeated calls do not reload.
        if (emojis == null || emojis.isEmpty()) {
            provider.onItemsReady(category, this::onEmojisLoaded);
        }
    }

    final class Adapter extends RecyclerView.Adapter {

        private Context context;
        private final int itemSize;
        private final FeatureHost settings;
        private ViewGroup.LayoutParams layoutParams;
        private Callback listener;

        List<Expression> emojis;
        String category;

        public Adapter(Context context, Callback listener, FeatureHost settings) {
            this.context = context;
            // getDimension returns pixels as a float, and the cast drops the fraction. The same
            // size sets the cell height and the resize target of each image.
            itemSize = (int) context.getResources().getDimension(R.dimen.DIP_55);
            this.settings = settings;
            this.listener = listener;
            // One LayoutParams instance is shared by every bound image: full width and itemSize
            // tall.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize);
        }

        private void onItemClicked(Expression expression, View v) {
            listener.onEmojiSelected(category, expression);
        }

        @Override public final int getItemCount() {
            return emojis == null ? 0 : emojis.size();
        }

        @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder h = (Holder) holder;
            Expression emoji = emojis.get(position);
            // Each bind writes cachedPath and absPath into the Expression object from the list, so
            // these fields change on the data itself.
            emoji.cachedPath = settings.getLocale();

            emoji.absPath = "file:///android_asset/emoji/res/" + emoji.src;
            // The listener is replaced on each bind so a recycled holder reports the item now at
            // its position, tagged with the adapter's category.
            h.image.setOnClickListener(v -> onItemClicked(emoji, v));
            h.image.setLayoutParams(layoutParams);
            ImageLoadHelper.loadImageResized(context, h.image, emoji.absPath, itemSize, itemSize);
        }

        @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false);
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
        void onEmojiSelected(String category, Expression expression);
        void onDelete();
    }
}
