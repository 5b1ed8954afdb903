/*
 * Holder that caches child views by id in a SparseArray, so findViewById runs once per id for this
 * itemView and the cache lasts across rebinds. setText returns the holder so calls can chain.
 */
package com.priteren.core.adapter.common;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Description: RecyclerView 通用 ViewHolder
 */
public class ViewHolderRecycle extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolderRecycle(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * 通过控件的 Id 获取控件
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: a view of another type fails with ClassCastException where the
        // caller assigns it.
        return (V) view;
    }

    public ViewHolderRecycle setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
}
