// Stand-in for com.androidkun.xtablayout.XTabLayout (XTabLayout, not served by any registry): hands
// on to a Material Components TabLayout (com.google.android.material.tabs.TabLayout) that it holds.
// The layout's attributes are given to that TabLayout, so the XML sets it with TabLayout's own
// attributes (app:tabIndicatorColor, app:tabSelectedTextColor, app:tabTextColor, app:tabMode, ...).
// Only the members the app calls.
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;

public class XTabLayout extends FrameLayout {

    private final TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener selectedListener;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabLayout = new TabLayout(context, attrs);
        // The inner TabLayout draws the background and padding it read from attrs; the id and the
        // visibility stay with this view.
        tabLayout.setId(NO_ID);
        tabLayout.setVisibility(VISIBLE);
        setBackground(null);
        setPadding(0, 0, 0, 0);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab(tabLayout.newTab());
    }

    public void addTab(Tab tab) {
        tabLayout.addTab(tab.tab);
    }

    public Tab getTabAt(int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        return tab != null ? (Tab) tab.getTag() : null;
    }

    /** Replaces the listener set before, like XTabLayout's single listener. */
    public void setOnTabSelectedListener(final OnTabSelectedListener listener) {
        if (selectedListener != null) {
            tabLayout.removeOnTabSelectedListener(selectedListener);
            selectedListener = null;
        }
        if (listener == null) {
            return;
        }
        selectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                listener.onTabSelected((Tab) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                listener.onTabUnselected((Tab) tab.getTag());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                listener.onTabReselected((Tab) tab.getTag());
            }
        };
        tabLayout.addOnTabSelectedListener(selectedListener);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static final class Tab {

        private final TabLayout.Tab tab;

        private Tab(TabLayout.Tab tab) {
            this.tab = tab;
            tab.setTag(this);
        }

        public Tab setText(CharSequence text) {
            tab.setText(text);
            return this;
        }

        public Tab setText(int resId) {
            tab.setText(resId);
            return this;
        }

        public int getPosition() {
            return tab.getPosition();
        }

        public void select() {
            tab.select();
        }
    }
}
