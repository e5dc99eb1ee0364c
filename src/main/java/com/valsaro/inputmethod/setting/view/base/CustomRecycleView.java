/*
 * Extends RecyclerView with a background panel that shows an empty state, a loading hint, or a
 * failure with a retry control. The panel is inflated beside the list in the same parent.
 * setupBackground must run first, once the view has a ViewGroup parent, because it creates every
 * panel view that the hint setters and the adapter observer use. After that, an adapter data
 * observer, moved across adapters by setAdapter, recomputes visibility on each change, insert or
 * remove through updateEmptyState, which keeps the failure view above the empty view.
 */
package com.valsaro.inputmethod.setting.view.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.inputx.R;

public class CustomRecycleView extends RecyclerView {
    private View emptyView;
    private View failedView;
    private TextView loadHintView;
    private TextView failedHintView;
    private boolean emptyIconVisible;
    private View retryView;
    private View emptyIconView;
    /**
     * Set by setupBackground. While false, setAdapter neither registers the observer nor touches
     * the panel.
     */
    private boolean backgroundAttached;
    /**
     * Only notifications that can change the item count are handled; range-changed and range-moved
     * keep RecyclerView's default no-op.
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public final void onChanged() {
            // The failure is hidden first so updateEmptyState can show the empty view after a full
            // reload of an empty list.
            CustomRecycleView.this.failedView.setVisibility(View.GONE);
            CustomRecycleView.this.updateEmptyState();
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            CustomRecycleView.this.updateEmptyState();
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            CustomRecycleView.this.updateEmptyState();
        }
    };

    public CustomRecycleView(Context context) {
        super(context);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Shows the empty view only when the list is empty and no failure is shown
    private void updateEmptyState() {
        // Does nothing until setupBackground has supplied emptyView and an adapter is set.
        // Example: 0 items with the failure hidden shows the empty view; 0 items with the failure
        // showing, or 3 items, hides it.
        if (this.emptyView != null && this.getAdapter() != null) {
            if (this.getAdapter().getItemCount() == 0 && this.failedView.getVisibility() != View.VISIBLE) {
                this.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The flag stops a repeated call from registering the observer a second time. A second call
     * still inflates and adds another container and points the fields at it. An adapter set later
     * is registered by setAdapter instead.
     */
    public final void setupBackground(OnClickListener retryListener, boolean emptyIconVisible) {
        if (!this.backgroundAttached && this.getAdapter() != null) {
            this.getAdapter().registerAdapterDataObserver(this.adapterObserver);
        }
        this.backgroundAttached = true;
        // Inflated against the parent with attach false so its layout params suit the parent type.
        // It is added explicitly below, which needs the parent to be a non-null ViewGroup.
        View bgContainer = LayoutInflater.from(this.getContext()).inflate(R.layout.common_recycleview_bg, (ViewGroup) this.getParent(), false);
        this.emptyView = bgContainer.findViewById(R.id.rlEmpty);
        this.failedView = bgContainer.findViewById(R.id.rlFailed);
        this.loadHintView = (TextView) bgContainer.findViewById(R.id.tvLoadHint);
        this.failedHintView = (TextView) bgContainer.findViewById(R.id.tvFailedHint);
        this.retryView = bgContainer.findViewById(R.id.llRetry);
        this.emptyIconView = bgContainer.findViewById(R.id.vEmptyIcon);
        this.retryView.setOnClickListener(retryListener);
        // Both panels start hidden. The closing updateEmptyState then reveals the empty view if
        // the adapter already has zero items.
        this.emptyView.setVisibility(View.GONE);
        this.failedView.setVisibility(View.GONE);
        this.emptyIconVisible = emptyIconVisible;
        ((ViewGroup) this.getParent()).addView(bgContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.updateEmptyState();
    }

    /**
     * Shows the empty panel as a loading state with the icon hidden, whatever the item count. The
     * next observer callback or updateEmptyState recomputes its visibility.
     */
    public final void setLoadHint(String loadHint) {
        this.loadHintView.setText(loadHint);
        this.emptyView.setVisibility(View.VISIBLE);
        this.emptyIconView.setVisibility(View.GONE);
    }

    /**
     * Failure visibility is set before updateEmptyState so the empty view is hidden even when the
     * list has zero items. It stays visible until a full onChanged notification hides it.
     */
    public final void setFailedHint(String failHint) {
        this.failedView.setVisibility(View.VISIBLE);
        this.failedHintView.setText(failHint);
        this.updateEmptyState();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter;
        // The old adapter is unregistered only when it could have been registered, that is after
        // setupBackground.
        if (this.backgroundAttached && (oldAdapter = this.getAdapter()) != null) {
            oldAdapter.unregisterAdapterDataObserver(this.adapterObserver);
        }

        super.setAdapter(adapter);
        // The observer is registered here only after setupBackground. An adapter set before it is
        // registered by setupBackground.
        if (this.backgroundAttached) {
            if (adapter != null) {
                adapter.registerAdapterDataObserver(this.adapterObserver);
            }

            this.updateEmptyState();
        }
    }

    /**
     * Changes text and icon only; whether the empty panel shows is left to updateEmptyState.
     */
    public void setEmptyHint(String hint) {
        this.loadHintView.setText(hint);
        this.emptyIconView.setVisibility(this.emptyIconVisible ? View.VISIBLE : View.GONE);
    }

    public interface Callback {
        void accept(int value);
    }
}
