/*
 * Lazy loading for fragments: initData runs at most once per instance. It runs the first time a
 * true visibility hint arrives, or on resume once a subclass has set isPrepared. mHasLoadedOnce
 * guards both paths, and isVisible tracks the latest hint, reset on pause.
 */
package com.fenvolix.hvacr.base;

import android.view.View;

//懒加载扩展基类
public abstract class LazyBaseFragment extends BaseFragment {
    protected boolean isVisible;
    protected boolean mHasLoadedOnce;
    protected boolean isPrepared;
    public View view;

    /**
     * isVisibleToUser:false表示不可见，true表示可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it. true calls onVisible, which loads only if
        // nothing has loaded yet; false calls the onInvisible hook.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // This class never sets isPrepared; a subclass must set it for this path to load anything.
        if (isPrepared && !mHasLoadedOnce) {
            isVisible = true;
            lazyLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    protected void onVisible() {//懒加载
        lazyLoad();
    }

    /**
     * 子类 实现数据的懒加载
     */
    public abstract void initData();

    /**
     * 不可见时回调，子类可按需重写
     */
    protected void onInvisible() {
    }

    protected void lazyLoad() {//懒加载
        // The flag is set before initData runs, so a reentrant or failing initData is never
        // retried.
        if (!mHasLoadedOnce) {
            mHasLoadedOnce = true;
            initData();
        }
    }
}
