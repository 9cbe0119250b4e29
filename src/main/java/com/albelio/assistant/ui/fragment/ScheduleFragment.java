/*
 * Shows a paged schedule list with pull-to-refresh, driven by SchedulePresenter through
 * ScheduleView callbacks. initViews creates the adapter and attaches the refresh and load-more
 * listeners. initData then starts the first refresh. Refresh results replace the list. Load-more
 * results append a page, or mark the end when empty. Errors stop both spinners and show a
 * Snackbar.
 */
package com.albelio.assistant.ui.fragment;

import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.ScheduleBean;
import com.albelio.assistant.ui.adapter.ScheduleAdapter;
import com.albelio.assistant.ui.base.BaseFragment;
import com.albelio.assistant.ui.presenter.SchedulePresenter;
import com.albelio.assistant.ui.view.ScheduleView;

import java.util.List;

public class ScheduleFragment extends BaseFragment<ScheduleView, SchedulePresenter> implements ScheduleView, SwipeRefreshLayout
		.OnRefreshListener,
		BaseQuickAdapter.RequestLoadMoreListener {
	@Bind(R.id.rv_content)
	RecyclerView rvContent;
	@Bind(R.id.swipe_refresh)
	SwipeRefreshLayout swipeRefresh;

	private BGABanner mBannerView;
	private ScheduleAdapter mAdapter;

	public static ScheduleFragment newInstance() {
		return new ScheduleFragment();
	}

	@Override
	protected int provideContentViewId() {
		return R.layout.frag_schedule;
	}

	@Override
	protected SchedulePresenter createPresenter() {
		return new SchedulePresenter();
	}

	@Override
	public void onRefresh() {
		// Requests only the first page; the header shortcuts are specific to the home screen.
		mPresenter.getRefreshData();
	}

	@Override
	public void onLoadMoreRequested() {
		// Called by the adapter at the end of the list; the answer comes back through
		// getMoreDataSuccess or getDataError.
		mPresenter.getMoreData();
	}

	@Override
	public void showRefreshView(final Boolean refresh) {
		// Posting runs setRefreshing on the view's UI thread after any pending layout.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(refresh);
			}
		});
	}

	@Override
	public void initViews(View parentView) {
		rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
		// Starts empty; getRefreshDataSuccess supplies the first items.
		mAdapter = new ScheduleAdapter(getActivity(), null);
		rvContent.setAdapter(mAdapter);

		swipeRefresh.setOnRefreshListener(this);
		mAdapter.setOnLoadMoreListener(this, rvContent);
	}

	@Override
	public void initData() {
		onRefresh();
	}

	@Override
	public void getDataError(String str) {
		// The error doesn't say which request failed, so both the refresh and load-more indicators
		// are reset.
		showRefreshView(false);
		mAdapter.loadMoreFail();
		Snackbar.make(rvContent, str, Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void getMoreDataSuccess(List<ScheduleBean> data) {
		// A non-empty page is appended; an empty one ends paging.
		if (data.size() != 0) {
			mAdapter.addData(data);
			mAdapter.loadMoreComplete();
		} else {
			mAdapter.loadMoreEnd();
		}
	}

	@Override
	public void getRefreshDataSuccess(List<ScheduleBean> data) {
		mAdapter.setNewData(data);
	}
}
