/*
 * Builds a poster bitmap off-screen from HotStyleInfo. generate inflates a layout, fills a
 * RecyclerView through MultiTypeAdapter with one delegate per template type, queues the background
 * image, measures the view and starts the shared ImageLoadQueue. Delegates built with that queue
 * can add their own images to it. When the queue drains, the completion listener lays out the
 * view, draws it scaled to 640 pixels wide and passes the bitmap to the caller's callback. A
 * required image failure reports onLoadFailed instead.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.inputmethod.input.model.callback.ImageLoadCallback;
import com.valsaro.inputmethod.input.model.callback.ModelConverter;
import com.valsaro.minebex.model.MineBexBaseModel;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.HotStyleInfo;
import com.valsaro.inputx.R;

public final class PosterGenerator {
    /**
     * context, callback and posterView are set by generate and read later by the completion
     * listener, so a second generate call overwrites what a pending load will use.
     */
    Context context;

    /**
     * 海报生成结果的回调
     */
    ImageLoadCallback callback;

    View posterView;
    private MultiTypeAdapter adapter;
    private ImageLoadQueue imageLoader;

    /**
     * 生成图片需要的海报數據
     */
    private HotStyleInfo info;

    /**
     * 图片加载结束时候的回调处理
     */
    private ImageLoadQueue.CompletionListener imageCallback = new ImageLoadQueue.CompletionListener() {

        @Override
        public void onAllLoaded() {
            View contentView = posterView;
            Bitmap resultBitmap;
            // Without a view, the callback still fires, with a null bitmap.
            if (contentView == null) {
                resultBitmap = null;
            } else {
                // 根据生成的View绘制图片
                contentView.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtils.getDisplayMetrics(context).widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (context.getResources().getDisplayMetrics().density * 900.0f + 0.5f), View.MeasureSpec.AT_MOST));
                // The measure above forces the width to the screen width and caps the height at
                // 900dp, and layout then uses the measured size.
                contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
                // 缩放到640像素宽
                float ratio = 640.0f / contentView.getMeasuredWidth();

                // For example, a measured size of 1080 by 1500 gives a ratio of about 0.593 and a
                // 640 by 888 bitmap. Scaling the canvas by the same ratio fits the full view into
                // it.
                resultBitmap = Bitmap.createBitmap((int) (contentView.getMeasuredWidth() * ratio),
                        (int) (contentView.getMeasuredHeight() * ratio), Bitmap.Config.ARGB_8888);
                Canvas screenShotCanvas = new Canvas(resultBitmap);
                screenShotCanvas.scale(ratio, ratio);
                contentView.draw(screenShotCanvas);
            }
            if (callback != null) {
                callback.onBitmapLoaded(resultBitmap);
            }
        }

        @Override
        public void onRequiredFailed() {
            // No bitmap is produced on this path.
            if (callback != null) {
                callback.onLoadFailed();
            }
        }
    };

    /**
     * 注册item样式
     */
    private void registerItemTypes(MultiTypeAdapter adapter) {
        // Each type gets its own delegate instance, and all of them share imageLoader, so this
        // must run after the queue is created.
        adapter.register("image", new PtImageDelegate(imageLoader), new ModelConverter() {
            @Override
            public MineBexBaseModel convert(Object obj) {
                return ((HotStyleInfo.PosterViewTemplate) obj).image;
            }
        });

        adapter.register("product_info", new ProductAdapter(imageLoader), new ModelConverter() {
            @Override
            public MineBexBaseModel convert(Object obj) {
                return ((HotStyleInfo.PosterViewTemplate) obj).productInfo;
            }
        });

        // Uses the same delegate class and sub-model as product_info, under another type name.
        adapter.register("normal_product_info", new ProductAdapter(imageLoader), new ModelConverter() {
            @Override
            public MineBexBaseModel convert(Object obj) {
                return ((HotStyleInfo.PosterViewTemplate) obj).productInfo;
            }
        });

        adapter.register("newer_product_info", new ProductNewerAdapter(imageLoader), new ModelConverter() {
            @Override
            public MineBexBaseModel convert(Object obj) {
                return ((HotStyleInfo.PosterViewTemplate) obj).productNewerInfo;
            }
        });

        adapter.register("brand_product_info", new ProductBrandAdapter(imageLoader), new ModelConverter() {
            @Override
            public MineBexBaseModel convert(Object obj) {
                return ((HotStyleInfo.PosterViewTemplate) obj).productBrandInfo;
            }
        });
    }

    public void generate(Context context, HotStyleInfo info, final ImageLoadCallback callback) {
        // Returns without invoking the callback, so the caller gets no result for null input.
        if (info == null) {
            Log.e("CommonPosterGenerator", "generateBitmap: sharePosterInfo == null");
            return;
        }
        this.info = info;
        this.context = context;
        this.callback = callback;

        // Creates a fresh queue for each call, and its listener turns completion into the bitmap.
        imageLoader = new ImageLoadQueue();
        imageLoader.listener = imageCallback;

        posterView = LayoutInflater.from(context).inflate(R.layout.poster_common_layout, null);
        final LinearLayout contentLayout = (LinearLayout) posterView.findViewById(R.id.ll_content);
        RecyclerView recyclerView = (RecyclerView) posterView.findViewById(R.id.rv_view_contents);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MultiTypeAdapter(context);
        registerItemTypes(adapter);
        adapter.clearData();

        if (info != null && info != null) {
            if (!TextUtils.isEmpty(info.bgImgUrl)) {
                // The background load is first in the queue and is not required, so if it fails
                // the layout keeps its default background and loading continues.
                imageLoader.enqueueCallback(info.bgImgUrl, new ImageLoadQueue.LoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            contentLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
            if (info.viewTemplates != null) {
                for (HotStyleInfo.PosterViewTemplate viewTemplate : info.viewTemplates) {
                    // setType runs before the templates join the adapter data, whose type field
                    // picks each row's delegate.
                    viewTemplate.setType();
                }
                adapter.getData().addAll(info.viewTemplates);
            }
        }
        recyclerView.setAdapter(adapter);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getDisplayMetrics(context).widthPixels, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getDisplayMetrics(context).heightPixels, View.MeasureSpec.AT_MOST);

        // This measure pass runs before loadNext starts the queue, and onAllLoaded measures again
        // with its own size limits before drawing.
        posterView.measure(widthSpec, heightSpec);
        // Starts the chain. If nothing was enqueued, onAllLoaded fires at once and the poster is
        // drawn immediately.
        imageLoader.loadNext(context);
    }


}
