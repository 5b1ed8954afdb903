/*
 * Lists the saved work records read from the database through a BaseDao, and shows a no-data text
 * in place of the list when there are none. The add button and each row's edit link open
 * WorkAddActivity for a result with type add or edit, and any such result reloads the whole list
 * from the database. The view link opens the same screen with type view, without waiting for a
 * result. Swiping a row, or tapping its revealed delete action, asks for confirmation, deletes the
 * record at that position and reloads. The fragment keeps its own workList for deletes, while the
 * inner Adapter holds a copy for display.
 */
package com.fenvolix.hvacr.ui.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priteren.core.widget.SimpleDividerItemDecoration;
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseFragment;
import com.fenvolix.hvacr.databinding.FragmentWorkBinding;
import com.fenvolix.hvacr.db.dao.BaseDao;
import com.fenvolix.hvacr.db.dao.BaseDaoImpl;
import com.fenvolix.hvacr.model.WorkInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业
 */
public class WorkFragment extends BaseFragment {

    private FragmentWorkBinding binding;
    private Adapter mAdapter;
    /**
     * Created in initDataAndViews; every load and delete goes through it.
     */
    private BaseDao<WorkInfoModel, Integer> workDao;
    /**
     * Holds the last query result; onDeleteClick indexes it by adapter position, which lines up
     * because the adapter is filled from this same list.
     */
    private List<WorkInfoModel> workList;

    /**
     * Request codes checked in onActivityResult to decide when to reload.
     */
    public static final int REQUEST_CODE_ADD = 1;
    public static final int REQUEST_CODE_EDIT = 2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentWorkBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        // Setup runs after the binding is created, since initDataAndViews uses it.
        initDataAndViews();
        return root;
    }

    /**
     * The DAO and the adapter must exist before loadWorkList runs, which is why the list is loaded
     * last.
     */
    @Override
    protected void initDataAndViews() {
        // 初始化数据库操作
        workDao = new BaseDaoImpl<>(mInstance, WorkInfoModel.class);
        
        // 初始化RecyclerView
        initRecyclerView();

        // 加载作业记录列表
        loadWorkList();

        // 新增按钮点击事件
        binding.btnAdd.setOnClickListener(v -> {
            Intent intent = new Intent(mInstance, WorkAddActivity.class);
            // The type extra tells WorkAddActivity which mode to open in; add passes no record.
            intent.putExtra("type", "add");
            startActivityForResult(intent, REQUEST_CODE_ADD);
        });
    }

    /**
     * 初始化侧滑删除RecyclerView
     */
    private void initRecyclerView() {
        binding.pullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(@NonNull QMUIPullLayout.PullAction action) {

            }
        });

        // A full swipe and a tap on the revealed delete action both lead to the same confirmation
        // dialog.
        new QMUIRVItemSwipeAction(false, new QMUIRVItemSwipeAction.Callback() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                onDeleteClick(viewHolder.getAbsoluteAdapterPosition());
            }

            @Override
            public void onClickAction(QMUIRVItemSwipeAction swipeAction, RecyclerView.ViewHolder viewHolder, QMUISwipeAction action) {
                super.onClickAction(swipeAction, viewHolder, action);
                onDeleteClick(viewHolder.getAbsoluteAdapterPosition());
            }

            @Override
            public int getSwipeDirection(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Every row uses the same fixed swipe direction.
                return 1;
            }
        }).attachToRecyclerView(binding.rcvWork);
        binding.rcvWork.addItemDecoration(new SimpleDividerItemDecoration(mInstance,
                getResources().getDrawable(R.drawable.transparent), 20));
        // Overridden so that each row spans the full list width and takes its content height.
        binding.rcvWork.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });

        // The Activity is passed because the adapter builds its delete action from it.
        mAdapter = new Adapter(getActivity());

        binding.rcvWork.setAdapter(mAdapter);
    }

    private void loadWorkList() {
        // Any database error is only printed, which leaves the previous list and empty view in
        // place.
        try {
            workList = workDao.queryAll();
            // The adapter copies the list, so workList and the displayed rows agree only until one
            // side changes.
            mAdapter.setData(workList);
            updateEmptyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateEmptyView() {
        // An empty or missing list hides the whole pull layout, not just the rows.
        if (workList == null || workList.isEmpty()) {
            binding.tvNoData.setVisibility(View.VISIBLE);
            binding.pullLayout.setVisibility(View.GONE);
        } else {
            binding.tvNoData.setVisibility(View.GONE);
            binding.pullLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onDeleteClick(int position) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.confirm_delete)
                .setMessage(R.string.confirm_delete_work_record)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    try {
                        // The position is read when OK is pressed, and the list is reloaded after
                        // every delete so that positions match the rows again.
                        WorkInfoModel workInfo = workList.get(position);
                        workDao.delete(workInfo);
                        loadWorkList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onEditClick(WorkInfoModel workInfo) {
        Intent intent = new Intent(mInstance, WorkAddActivity.class);
        intent.putExtra("type", "edit");
        intent.putExtra("workInfo", workInfo);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    public void onViewClick(WorkInfoModel workInfo) {
        Intent intent = new Intent(mInstance, WorkAddActivity.class);
        intent.putExtra("type", "view");
        intent.putExtra("workInfo", workInfo);
        // View mode is started without a result, so returning from it does not reload the list.
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded whatever the result code, so a cancelled add or edit also runs a
        // query.
        if (requestCode == REQUEST_CODE_ADD || requestCode == REQUEST_CODE_EDIT) {
            // 新增或编辑返回后刷新列表
            loadWorkList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding belongs to the destroyed view, so it is dropped here and rebuilt in
        // onCreateView.
        binding = null;
    }

    class Adapter extends RecyclerView.Adapter<QMUISwipeViewHolder> {
        private List<WorkInfoModel> mData = new ArrayList<>();
        /**
         * Built once in the constructor and added to every holder.
         */
        private final QMUISwipeAction mDeleteAction;

        public void setData(List<WorkInfoModel> data) {
            // Copies into the adapter's own list; null gives an empty list.
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * remove and add notify only the affected row, while prepend and append redraw everything.
         */
        public void remove(int position) {
            mData.remove(position);
            notifyItemRemoved(position);
        }

        public void add(int position, WorkInfoModel data) {
            mData.add(position, data);
            notifyItemInserted(position);
        }

        public void prepend(List<WorkInfoModel> data) {
            mData.addAll(0, data);
            notifyDataSetChanged();
        }

        public void append(List<WorkInfoModel> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }

        public Adapter(Context context) {
            // Text size is converted from 14sp and padding from 14dp to pixels.
            mDeleteAction = new QMUISwipeAction.ActionBuilder()
                    .textSize(QMUIDisplayHelper.sp2px(context, 14))
                    .textColor(Color.WHITE)
                    .paddingStartEnd(QMUIDisplayHelper.dp2px(getContext(), 14))
                    .text(getString(R.string.label_delete))
                    .backgroundColor(Color.RED)
                    .build();
        }

        @NonNull
        @Override
        public QMUISwipeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_work, parent, false);
            QMUISwipeViewHolder viewHolder = new QMUISwipeViewHolder(itemView); // 把Item的View包一层QMUISwipeViewHolder
            viewHolder.addSwipeAction(mDeleteAction); // 添加Action
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull QMUISwipeViewHolder holder, int position) {
            // Views are looked up on every bind because the holder keeps no references to them.
            WorkInfoModel item = mData.get(position);
            
            // 获取视图组件
            TextView tvDate = holder.itemView.findViewById(R.id.tvDate);
            TextView tvTime = holder.itemView.findViewById(R.id.tvTime);
            TextView tvName = holder.itemView.findViewById(R.id.tvName);
            TextView tvLocation = holder.itemView.findViewById(R.id.tvLocation);
            TextView tvAddress = holder.itemView.findViewById(R.id.tvAddress);
            TextView tvDeviceName = holder.itemView.findViewById(R.id.tvDeviceName);
            TextView tvView = holder.itemView.findViewById(R.id.tvView);
            TextView tvEdit = holder.itemView.findViewById(R.id.tvEdit);

            // 设置数据
            tvDate.setText(item.getDate());
            tvTime.setText(item.getTime());
            tvName.setText(item.getName());

            // An empty location or address hides its line rather than showing a bare label.
            if (TextUtils.isEmpty(item.getLocation())) {
                tvLocation.setVisibility(View.GONE);
            } else {
                tvLocation.setVisibility(View.VISIBLE);
                tvLocation.setText(getString(R.string.location) + ": " + item.getLocation());
            }

            if (TextUtils.isEmpty(item.getAddress())) {
                tvAddress.setVisibility(View.GONE);
            } else {
                tvAddress.setVisibility(View.VISIBLE);
                tvAddress.setText(getString(R.string.detailed_address) + ": " + item.getAddress());
            }

            tvDeviceName.setText(item.getDeviceName());

            // 设置点击事件
            tvView.setOnClickListener(v -> onViewClick(item));
            // Both handlers capture the record itself, so they open the bound record rather than
            // looking it up by position.
            tvEdit.setOnClickListener(v -> onEditClick(item));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
