/*
 * Maps each item's type string to a registered delegate and converter. The view type integer is
 * the type's index in registration order, and binding passes the delegate the sub-model that the
 * converter pulls from the item. Types that are not registered fall back to the invalid delegate
 * added in the constructor.
 */
package com.valsaro.inputmethod.input.poster.hotstyle;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.valsaro.minebex.loadmore.LoadMoreAdapter;
import com.valsaro.inputmethod.input.model.callback.ModelConverter;
import com.valsaro.minebex.model.MineBexBaseModel;
import com.valsaro.inputmethod.service.assist.http.request.model.hotstyle.TypeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多种view type 的adatper
 */
public final class MultiTypeAdapter<T extends TypeModel> extends LoadMoreAdapter<T> {

    private Map<String, ItemDelegate<RecyclerView.ViewHolder, MineBexBaseModel>> delegates = new ArrayMap<String, ItemDelegate<RecyclerView.ViewHolder, MineBexBaseModel>>();

    private List<String> types = new ArrayList<String>();

    private Map<String, ModelConverter<T>> modelExtractors = new ArrayMap<String, ModelConverter<T>>();

    public MultiTypeAdapter(Context context) {
        super(context);
        // Registered first into an empty list, so the fallback type has index 0.
        register("invalid_view_type", new InvalidTypeDelegate(), new ModelConverter() {
            @Override
            public MineBexBaseModel convert(Object obj) {
                return (MineBexBaseModel) obj;
            }
        });
    }

    @Override
    public int getDataViewType(int position) {
        String type = data.get(position).type;
        int typeIndex = types.indexOf(type);

        // An unknown or null type maps to the fallback index.
        if (typeIndex == -1) {
            typeIndex = types.indexOf("invalid_view_type");
        }

        return typeIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // viewType is an index from getDataViewType, so it maps back to the same type string.
        String type = types.get(viewType);
        ItemDelegate<RecyclerView.ViewHolder, MineBexBaseModel> delegate = delegates.get(type);

        return delegate.createViewHolder(parent);
    }

    public MultiTypeAdapter register(String type, ItemDelegate delegate, ModelConverter<T> extractor) {
        // A repeated type keeps its first delegate and converter, and the new ones are dropped.
        if (types.contains(type)) {
            // 已经注册的新的不注册
            return this;
        }
        types.add(type);
        modelExtractors.put(type, extractor);

        // Each delegate gets the adapter's context here, and its createViewHolder uses it to
        // inflate.
        delegate.context = context;
        delegates.put(type, delegate);

        return this;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        T model = data.get(position);
        String type = model.type;

        // This is the same fallback as in getDataViewType, so a holder created for the fallback
        // type is bound by the fallback delegate and converter.
        if (types.indexOf(model.type) == -1) {
            Log.e("MultiTypeAdapter", "Invalid view type ！please check the registered types");
            type = "invalid_view_type";
        }

        ItemDelegate delegate = delegates.get(type);
        delegate.bindViewHolder(holder, ((ModelConverter) modelExtractors.get(type)).convert(model));
    }

    @Override
    public List<T> getData() {
        return data;
    }
}
