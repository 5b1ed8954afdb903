// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (SwipeMenuListView, not served by any
// registry): a ListView whose rows show, when swiped left, the menu items the SwipeMenuCreator made.
// The adapter is wrapped so each row is the adapter's view plus a row of item views kept hidden until
// the row is swiped open; tapping an item calls OnMenuItemClickListener with (position, menu, index),
// and the menu closes unless the listener returns true. smoothOpenMenu(position) opens a row without
// a gesture. Only the members the app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private float downX;
    private float downY;
    private float startOffset;
    private boolean swiping;
    private MenuRow touchedRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter != null ? new MenuAdapter(adapter) : null);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /** Opens the menu of the row at position (if that row is on screen), closing any other. */
    public void smoothOpenMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof MenuRow) {
            MenuRow row = (MenuRow) child;
            if (openRow != null && openRow != row) {
                closeRow(openRow);
            }
            // The row jumps straight to fully open here, with no animation, unlike the library's
            // smoothOpenMenu, which scrolls the menu open over a short time.
            row.setOffset(row.menuWidth);
            openRow = row;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
            // A touch anywhere else closes the open menu.
            if (openRow != null && openRow != touchedRow) {
                closeRow(openRow);
            }
        } else if (action == MotionEvent.ACTION_MOVE && !swiping && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !swiping) {
            startSwipe(ev);
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            touchedRow.setOffset(startOffset + downX - ev.getX());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            // Released past half the menu's width, the row stays open.
            if (action == MotionEvent.ACTION_UP && touchedRow.offset > touchedRow.menuWidth / 2f) {
                smoothOpenMenu(touchedRow.position);
            } else {
                closeRow(touchedRow);
            }
        }
        return true;
    }

    /** A mostly horizontal move beyond the touch slop on a row with a menu starts a swipe. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (touchedRow == null || touchedRow.menuWidth == 0
                || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        swiping = true;
        startOffset = touchedRow.offset;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The list drops the press/scroll it may have started for this gesture.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private void closeRow(MenuRow row) {
        // Closing is immediate, with no animation, unlike the library's smooth close.
        row.setOffset(0);
        if (openRow == row) {
            openRow = null;
        }
    }

    private void onMenuItemClick(MenuRow row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            closeRow(row);
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A row: the adapter's view, with the menu's item views at its end, shown as it slides left. */
    private final class MenuRow extends FrameLayout {

        final SwipeMenu menu;
        final LinearLayout menuView;
        int menuWidth;
        View contentView;
        int position = INVALID_POSITION;
        float offset;

        MenuRow(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView itemView = new TextView(context);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                itemView.setText(item.getTitle());
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                itemView.setTextColor(item.getTitleColor());
                final int index = i;
                itemView.setOnClickListener(v -> onMenuItemClick(this, index));
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void setContentView(View view) {
            if (contentView != view) {
                if (contentView != null) {
                    removeView(contentView);
                }
                contentView = view;
                addView(view, 0);
            }
        }

        void setOffset(float offset) {
            this.offset = Math.max(0, Math.min(menuWidth, offset));
            contentView.setTranslationX(-this.offset);
            menuView.setTranslationX(menuWidth - this.offset);
            menuView.setVisibility(this.offset > 0 ? VISIBLE : GONE);
        }
    }

    /** Wraps the app's adapter: each row's view goes into a MenuRow. */
    private final class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), menu);
            }
            row.setContentView(adapter.getView(position, row.contentView, parent));
            // A row shown for another item starts closed.
            if (row.position != position) {
                closeRow(row);
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
