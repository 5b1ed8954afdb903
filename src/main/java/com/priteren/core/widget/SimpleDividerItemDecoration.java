/*
 * The two overrides work as a pair: getItemOffsets reserves dividerHeight pixels under each child,
 * and onDraw fills that same strip, which starts where the child's bottom margin ends. The
 * constructor keeps only the drawable and the height.
 */
package com.priteren.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Description: RecyclerView 分割线
 * <p>
 * Leaves dividerHeight pixels below every item and draws the divider drawable across that gap,
 * between the list's left and right padding.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int dividerHeight;

    /**
     * dividerHeight is in pixels and is used as given; the context argument is not kept.
     */
    public SimpleDividerItemDecoration(Context context, Drawable divider, int dividerHeight) {
        this.mDivider = divider;
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom inset is set, so every row gets the gap, the last row included, and no
        // space is added above the first row.
        outRect.set(0, 0, 0, dividerHeight);
    }

    /**
     * onDraw paints before the children, so the divider sits under any item view that overlaps the
     * strip.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child ending at 200 px with an 8 px bottom margin and a 2 px divider gets
            // bounds from 208 to 210, which is exactly the inset reserved below that margin.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
