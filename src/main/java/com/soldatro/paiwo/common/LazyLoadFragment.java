/*
 * Runs initView and initData once, as soon as the view has been created and the page is visible,
 * whichever of the two happens last.
 */
package com.soldatro.paiwo.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载的Fragment: 页面第一次可见且View已创建时, 执行一次initView()和initData()
 */
public abstract class LazyLoadFragment extends BaseNetFragment {
	private View view;
	/** 是否已加载过 */
	private boolean isLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(getLayoutId(), container, false);
		// Covers a page that was already visible before its view existed: the hint arrived first,
		// so the load happens here.
		lazyLoad();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before onCreateView while view is still null; in that case lazyLoad does
		// nothing and onCreateView loads later.
		lazyLoad();
	}

	private void lazyLoad() {
		if (view != null && getUserVisibleHint() && !isLoaded) {
			// isLoaded is never reset, so if onCreateView runs again, initView and initData are
			// not called for the new view.
			isLoaded = true;
			initView();
			initData();
		}
	}

	/** 在布局中查找控件 */
	protected View findView(int id) {
		// Valid only once onCreateView has run; before that, view is null.
		return view.findViewById(id);
	}

	/** 布局id */
	protected abstract int getLayoutId();

	/** 初始化控件 */
	protected abstract void initView();

	/** 加载数据 */
	protected abstract void initData();
}
