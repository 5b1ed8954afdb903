/*
 * Shows a bottom sheet dialog that lists text items in a RecyclerView, marks one row with a check
 * icon and reports the marked row through OnPickListener when confirm is pressed. Callers set
 * title, data, selected item and listener before the dialog is first shown, since onCreate reads
 * title and selected item once: initViews wires buttons and window, initRecyclerView attaches the
 * adapter, and findSelectedIndex turns the selected text into a row index. The adapter and the
 * confirm handler share the data list and selectedIndex, and a row tap moves the index and rebinds
 * both affected rows.
 */
package com.fenvolix.hvacr.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolix.hvacr.R;

import java.util.List;

/**
 * 自定义仿原生样式底部弹窗
 */
public class ModernPickerDialog extends Dialog {

    private String title;
    /**
     * Rows to show; the adapter and the confirm handler read this same list, and each item's
     * toString() is matched against selectedItem and passed to the listener.
     */
    private List<CharSequence> data;
    private String selectedItem;
    /**
     * -1 means no row is checked. findSelectedIndex leaves it at -1 only when data is null or empty.
     */
    private int selectedIndex = -1;
    private OnPickListener onPickListener;

    private TextView tvTitle;
    private ImageButton btnClose;
    private TextView btnCancel;
    private TextView btnConfirm;
    private RecyclerView recyclerView;
    private PickerAdapter adapter;

    public interface OnPickListener {
        void onPick(int position, String item);
    }

    public ModernPickerDialog(@NonNull Context context) {
        super(context, R.style.ModernPickerDialog);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(List<CharSequence> data) {
        this.data = data;
    }

    public void setSelectedItem(String item) {
        this.selectedItem = item;
    }

    public void setOnPickListener(OnPickListener listener) {
        this.onPickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modern_picker);
        
        // initViews must come first because initRecyclerView uses the recyclerView it looks up;
        // findSelectedIndex only sets the field the adapter reads when it binds rows.
        initViews();
        initRecyclerView();
        findSelectedIndex();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        btnClose = findViewById(R.id.btn_close);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
        recyclerView = findViewById(R.id.recycler_view);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        btnClose.setOnClickListener(v -> dismiss());
        btnCancel.setOnClickListener(v -> dismiss());
        btnConfirm.setOnClickListener(v -> {
            // selectedIndex >= 0 is tested before data.size(), so with null data, where the index
            // stays -1, the size call is never reached; the upper bound keeps data.get in range.
            if (onPickListener != null && selectedIndex >= 0 && selectedIndex < data.size()) {
                onPickListener.onPick(selectedIndex, data.get(selectedIndex).toString());
            }
            dismiss();
        });

        // 设置对话框窗口属性
        Window window = getWindow();
        if (window != null) {
            // Full width, wrap-content height and bottom gravity place the dialog as a sheet along
            // the bottom edge; the transparent window background leaves only the layout's own
            // background visible.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.ModernPickerAnimation);
        }
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PickerAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * With data [A, B, C], selectedItem B gives index 1, while Z, null or empty fall back to 0; a
     * null or empty list leaves -1. When texts repeat, the first match wins because of the break.
     */
    private void findSelectedIndex() {
        selectedIndex = -1;
        if (!TextUtils.isEmpty(selectedItem) && data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).toString().equals(selectedItem)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // 如果没有找到选中项，默认选择第一个
        if (selectedIndex == -1 && data != null && data.size() > 0) {
            selectedIndex = 0;
        }
    }

    private class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_modern_picker, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CharSequence item = data.get(position);
            holder.tvText.setText(item);

            // 设置选中状态
            boolean isSelected = (position == selectedIndex);
            holder.ivCheck.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            // 隐藏最后一项的分隔线
            boolean isLast = (position == data.size() - 1);
            // With three items only position 2 equals size - 1 and hides its divider; GONE also
            // removes the divider's space.
            holder.divider.setVisibility(isLast ? View.GONE : View.VISIBLE);

            // 点击事件
            holder.itemView.setOnClickListener(v -> {
                // position is the value captured at bind time. The old row is rebound to hide its
                // check and the new row to show it; tapping the already marked row notifies the
                // same position twice, which only rebinds it again.
                int oldIndex = selectedIndex;
                selectedIndex = position;
                
                // 更新UI
                notifyItemChanged(oldIndex);
                notifyItemChanged(selectedIndex);
            });
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvText;
            ImageView ivCheck;
            View divider;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvText = itemView.findViewById(R.id.tv_text);
                ivCheck = itemView.findViewById(R.id.iv_check);
                divider = itemView.findViewById(R.id.divider);
            }
        }
    }
}
