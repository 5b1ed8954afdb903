/*
 * Shows the picked image paths as Glide-loaded thumbnails, followed by one extra add tile while
 * fewer than maxImages paths exist. getItemCount and getItemViewType together place that tile at
 * index imagePaths.size(), and onCreateViewHolder inflates the matching layout. Taps on the tile,
 * a thumbnail or its delete icon go to the OnImageClickListener. The path list is shared with the
 * caller, who changes it, so the adapter has to be notified after each change.
 */
package com.fenvolix.hvacr.ui.work;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvolix.hvacr.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_ADD = 0;
    private Context context;
    private List<String> imagePaths;
    private int maxImages;
    private OnImageClickListener listener;

    public interface OnImageClickListener {
        /**
         * Positions passed to these callbacks are indexes into the path list.
         */
        void onImageClick(int position);
        void onAddImageClick();
        void onDeleteImageClick(int position);
    }

    public ImageAdapter(Context context, List<String> imagePaths, int maxImages, OnImageClickListener listener) {
        this.context = context;
        // The list is kept by reference, not copied.
        this.imagePaths = imagePaths;
        this.maxImages = maxImages;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    static class ImageViewHolder extends ViewHolder {
        ImageView ivImage;
        ImageView ivDelete;

        ImageViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.iv_image);
            ivDelete = view.findViewById(R.id.iv_delete);
        }
    }

    static class AddViewHolder extends ViewHolder {
        AddViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type chosen by getItemViewType decides the layout and holder class.
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_image_add, parent, false);
            return new AddViewHolder(view);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_image, parent, false);
            return new ImageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The add tile has no data, so binding only attaches its click handler.
        if (holder instanceof AddViewHolder) {
            holder.itemView.setOnClickListener(v -> {
                Log.d("ImageAdapter", "AddViewHolder clicked");
                if (listener != null) {
                    listener.onAddImageClick();
                }
            });
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // Image rows always sit below imagePaths.size(), so this index is within the list.
            String imagePath = imagePaths.get(position);
            
            Glide.with(context)
                    .load(imagePath)
                    .centerCrop()
                    .into(imageHolder.ivImage);

            imageHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is captured at bind time; after an insert or removal it stays
                    // right only if the adapter is notified, so that rows are rebound.
                    listener.onImageClick(position);
                }
            });

            imageHolder.ivDelete.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteImageClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        int count = imagePaths.size();
        // With maxImages 9, three paths give four items, the last being the add tile, while nine
        // paths give nine items and no tile.
        return count < maxImages ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last path becomes the add tile, and only while below the
        // limit, which matches the extra item counted by getItemCount.
        if (position == imagePaths.size() && imagePaths.size() < maxImages) {
            return TYPE_ADD;
        }
        return TYPE_IMAGE;
    }
}
