/*
 * Binds HomeFragment's news list and pull-to-refresh views from the inflated layout, then releases
 * them. bind looks up each view by resource id in source and casts it to the field's type. unbind
 * nulls both fields so the fragment no longer holds the old views.
 */
package com.albelio.assistant.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.albelio.assistant.R;

/**
 * Compiler-generated class. Do not modify.
 */
public class HomeFragment$$ViewBinder<T extends com.albelio.assistant.ui.fragment.HomeFragment>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails if rv_content is absent; the description string names the field
		// in that error.
		view = finder.findRequiredView(source, R.id.rv_content, "field 'rvContent'");
		target.rvContent = finder.castView(view, R.id.rv_content, "field 'rvContent'");
		view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefresh'");
		target.swipeRefresh = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefresh'");
	}

	@Override
	public void unbind(T target) {
		// Without this, the fragment would keep referencing views from a destroyed layout.
		target.rvContent = null;
		target.swipeRefresh = null;
	}
}
