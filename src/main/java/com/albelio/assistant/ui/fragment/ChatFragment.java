/*
 * Shows a news list with a banner header, filled through ChatPresenter, which calls back the
 * ChatView methods here. Pull-to-refresh reloads the banner and the first page. Scrolling to the
 * end asks for the next page, and an empty page ends loading. Any error stops the refresh spinner,
 * marks load-more as failed and shows the message in a Snackbar.
 */
package com.albelio.assistant.ui.fragment;

import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.AppsBean;
import com.albelio.assistant.model.pojo.NewsBean;
import com.albelio.assistant.ui.activity.WebViewActivity;
import com.albelio.assistant.ui.adapter.NewsListAdapter;
import com.albelio.assistant.ui.base.BaseFragment;
import com.albelio.assistant.ui.presenter.ChatPresenter;
import com.albelio.assistant.ui.view.ChatView;

import java.util.List;

/**
 * 消息页：顶部轮播图（点击打开对应网页）和分页的新闻列表，支持下拉刷新。
 */
public class ChatFragment extends BaseFragment<ChatView, ChatPresenter> implements ChatView, SwipeRefreshLayout
		.OnRefreshListener,
		BaseQuickAdapter.RequestLoadMoreListener {

	private RecyclerView rvContent;
	private SwipeRefreshLayout swipeRefresh;
	private BGABanner mBannerView;
	private NewsListAdapter mAdapter;

	public static ChatFragment newInstance() {
		return new ChatFragment();
	}

	@Override
	protected int provideContentViewId() {
		return R.layout.frag_chat;
	}

	@Override
	protected ChatPresenter createPresenter() {
		return new ChatPresenter();
	}

	@Override
	public void initViews(View parentView) {
		// The views are looked up here, so they exist before initData starts the first load.
		rvContent = (RecyclerView) parentView.findViewById(R.id.rv_content);
		swipeRefresh = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_refresh);

		rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
		// Starts with no rows; they arrive through getRefreshDataSuccess.
		mAdapter = new NewsListAdapter(getContext(), null);
		rvContent.setAdapter(mAdapter);
		swipeRefresh.setOnRefreshListener(this);
		mAdapter.setOnLoadMoreListener(this, rvContent);

		//轮播图
		View headerView = View.inflate(getActivity(), R.layout.layout_chat_banner, null);
		mBannerView = (BGABanner) headerView.findViewById(R.id.banner_chat);
		mBannerView.setAdapter(new BGABanner.Adapter<ImageView, AppsBean>() {
			@Override
			public void fillBannerItem(BGABanner banner, ImageView itemView, AppsBean model, int position) {
				// The bundled app icon covers both the loading state and a failed load.
				Glide.with(getActivity()).load(model.getLogo()).placeholder(R.drawable.app).error(R.drawable.app)
						.into(itemView);
			}
		});
		mBannerView.setDelegate(new BGABanner.Delegate<ImageView, AppsBean>() {
			@Override
			public void onBannerItemClick(BGABanner banner, ImageView itemView, AppsBean model, int position) {
				WebViewActivity.runActivity(getContext(), model.getUrl(), model.getName());
			}
		});
		// The banner is an adapter header, so it scrolls with the list instead of staying fixed.
		mAdapter.addHeaderView(headerView);
	}

	@Override
	public void initData() {
		// Runs on every onCreateView, so the first load starts as soon as the view exists.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// 轮播图和第一页新闻一起刷新
		mPresenter.getBannerData();
		mPresenter.getRefreshData();
	}

	@Override
	public void onLoadMoreRequested() {
		mPresenter.getMoreData();
	}

	@Override
	public void showRefreshView(final Boolean refresh) {
		// Posted so that the change runs from the view's message queue after the current layout
		// pass, not in the middle of it.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(refresh);
			}
		});
	}

	@Override
	public void getBannerDataSuccess(List<AppsBean> data) {
		// An empty list hides the banner instead of leaving a blank strip.
		mBannerView.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
		mBannerView.setData(data, null);
	}

	@Override
	public void getRefreshDataSuccess(List<NewsBean> data) {
		// Replaces all rows, so a refresh drops any pages loaded earlier.
		mAdapter.setNewData(data);
	}

	@Override
	public void getMoreDataSuccess(List<NewsBean> data) {
		// 空页表示没有更多
		if (data.size() != 0) {
			// loadMoreComplete lets the adapter ask for the next page on the next scroll to the
			// end; loadMoreEnd stops further requests.
			mAdapter.addData(data);
			mAdapter.loadMoreComplete();
		} else {
			mAdapter.loadMoreEnd();
		}
	}

	@Override
	public void getDataError(String msg) {
		showRefreshView(false);
		// Called even when the error came from a refresh or banner request, because this one
		// callback serves all three.
		mAdapter.loadMoreFail();
		Snackbar.make(rvContent, msg, Snackbar.LENGTH_SHORT).show();
	}
}
