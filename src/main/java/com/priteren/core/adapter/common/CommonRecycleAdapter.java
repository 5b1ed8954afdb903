/*
 * RecyclerView adapter in which every item is inflated from the one layout mLayoutId and filled by
 * the subclass's convert with the item at its position. The list is kept by reference, so changes
 * to it need a notify call afterwards. A null list reports zero items, so no binding is attempted.
 */
package com.priteren.core.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Description: RecyclerView 通用适配器
 * <p>
 * Like CommonAdapter: the list is kept by reference and every item uses the same layout.
 */
public abstract class CommonRecycleAdapter<T> extends RecyclerView.Adapter<ViewHolderRecycle> {

    protected Context context;
    protected List<T> mDatas;
    protected int mLayoutId;

    public CommonRecycleAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.mLayoutId = layoutId;
        this.mDatas = datas;
    }

    @NonNull
    @Override
    public ViewHolderRecycle onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the layout root's size attributes as
        // RecyclerView layout params and leaves attaching to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        return new ViewHolderRecycle(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderRecycle holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract void convert(ViewHolderRecycle holder, T item);
}
