/*
 * Builds a home screen with a grid of app shortcuts as a header above a paged news list. The
 * presenter answers through HomeView callbacks. getAppsDataSuccess rebuilds the shortcut grid,
 * getRefreshDataSuccess replaces the list, getMoreDataSuccess appends a page or ends paging, and
 * getDataError stops the spinners and shows the message. The callbacks depend on mAdapter and
 * llNav, which initViews creates. initViews ends by calling onRefresh, which requests both apps
 * and news. Pull-to-refresh and scrolling to the end of the list feed new requests back to the
 * presenter.
 */
package com.albelio.assistant.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albelio.assistant.R;
import com.albelio.assistant.model.pojo.AppsBean;
import com.albelio.assistant.model.pojo.NewsBean;
import com.albelio.assistant.ui.activity.WebViewActivity;
import com.albelio.assistant.ui.adapter.NewsListAdapter;
import com.albelio.assistant.ui.base.BaseFragment;
import com.albelio.assistant.ui.presenter.HomePresenter;
import com.albelio.assistant.ui.view.HomeView;
import com.albelio.assistant.util.DensityUtil;

import java.util.List;

public class HomeFragment extends BaseFragment<HomeView, HomePresenter> implements HomeView, SwipeRefreshLayout
		.OnRefreshListener,
		BaseQuickAdapter.RequestLoadMoreListener {

	@Bind(R.id.rv_content)
	RecyclerView rvContent;
	@Bind(R.id.swipe_refresh)
	SwipeRefreshLayout swipeRefresh;

	/**
	 * Created in initViews; it holds the shortcut header plus the news items.
	 */
	private NewsListAdapter mAdapter;
	/**
	 * Container inside the header view; CreateNav fills it with alternating divider lines and rows
	 * of four shortcuts.
	 */
	private LinearLayout llNav;

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	protected int provideContentViewId() {
		return R.layout.frag_home;
	}

	@Override
	protected HomePresenter createPresenter() {
		return new HomePresenter();
	}

	@Override
	public void initData() {
		// Requests only the shortcut data; news is requested by onRefresh.
		mPresenter.getAppsData();
	}

	@Override
	public void onRefresh() {
		// A pull refresh reloads both the shortcut grid and the first page of news.
		mPresenter.getAppsData();
		mPresenter.getRefreshData();
	}

	@Override
	public void onLoadMoreRequested() {
		// Called by the adapter when the list is scrolled to its end; the result arrives in
		// getMoreDataSuccess or getDataError.
		mPresenter.getMoreData();
	}

	@Override
	public void showRefreshView(final Boolean refresh) {
		// Posting the change queues it on the view's UI thread, so setRefreshing runs there even
		// when this is called before layout.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(refresh);
			}
		});
	}

	@Override
	public void getAppsDataSuccess(List<AppsBean> data) {
		// Clears the old rows first so repeated refreshes don't stack duplicate grids.
		llNav.removeAllViewsInLayout();
		CreateNav(data);
	}

	/**
	 * Lays out shortcuts four per row and pads the last row with blank cells so the columns stay
	 * aligned. For example, 6 items gives 6 % 4 = 2, so blanks = 2 and childCount = 8. Indexes 0–3
	 * fill row one, 4–5 are buttons, and 6–7 are blanks in row two. An empty list adds nothing.
	 */
	private void CreateNav(List<AppsBean> data) {
		if (data.size() > 0) {
			LinearLayout llRow = null;
			// 每行4个，不足的用空白按钮补齐
			int childCount = data.size();
			int blanks = childCount % 4;
			if (blanks != 0) {
				blanks = 4 - blanks;
				childCount += blanks;
			}
			for (int i = 0; i < childCount; i++) {
				// Indexes past the last item are padding; llRow is then the last row created,
				// which exists because data is non-empty.
				if (i > data.size() - 1) {
					CreateVirtulBtn(llRow, "0");
				} else {
					AppsBean ai = data.get(i);
					if (i % 4 == 0) {
						llRow = new LinearLayout(getContext());// 创建LinearLayout 对象
						LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
								.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						llRow.setOrientation(LinearLayout.HORIZONTAL);//设置横向平行排列
						llRow.setLayoutParams(llParam);
						llRow.setGravity(Gravity.LEFT);
						CreateBtn(llRow, ai.getId() + "", ai.getName(), ai.getLogo(), ai.getUrl());
						// A divider is added before every row, including the first.
						CreateLine(llNav);
						llNav.addView(llRow);
					} else {
						CreateBtn(llRow, ai.getId() + "", ai.getName(), ai.getLogo(), ai.getUrl());
					}
				}
			}
		}
	}

	/**
	 * Adds a full-width divider 0.5dp tall, with a 10sp left margin and 5sp above and below.
	 */
	private void CreateLine(LinearLayout fl) {
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil
				.dip2px(getContext(), 0.5f));
		llParams.setMargins(DensityUtil.sp2px(getContext(), 10), DensityUtil.sp2px(getContext(), 5), 0, DensityUtil.sp2px(getContext(), 5));
		View vLine = new View(getContext());
		vLine.setLayoutParams(llParams);
		vLine.setBackground(getActivity().getResources().getDrawable(R.drawable.list_item_divider));
		fl.addView(vLine, llParams);
	}

	/**
	 * Adds one equal-weight shortcut cell to a row. A tap opens urlLink in WebViewActivity with
	 * the label as its title. The icon loads asynchronously and is placed above the text.
	 */
	private void CreateBtn(LinearLayout fl, final String tag, final String txt,
	                       String logo, final String urlLink) {
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 48), ViewGroup.LayoutParams
				.WRAP_CONTENT);
		llParams.setMargins(DensityUtil.dip2px(getContext(), 5), DensityUtil.dip2px(getContext(), 5), DensityUtil.dip2px
				(getContext(), 5), DensityUtil.dip2px(getContext(), 5));
		// Every cell has the same 48dp base width and weight 1, so the row's spare width is split
		// evenly and the four columns match.
		llParams.weight = 1.0f;
		final TextView tv = new TextView(getContext());// 创建TextView 显示内容
		tv.setLayoutParams(llParams); // 设置布局属性
		tv.setText(txt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); // 设置文字大小
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("HomeFragment", "tag:" + tag + "-txt:" + txt + "-url:" + urlLink);
				WebViewActivity.runActivity(getContext(), urlLink, txt);
			}
		});
		fl.addView(tv, llParams);

		// The app drawable shows while loading, on error, or when logo is null. Both source and
		// resized bitmaps are disk-cached.
		Glide.with(getActivity())
				.load(logo)
				.asBitmap()
				.placeholder(R.drawable.app)
				.error(R.drawable.app)
				.fallback(R.drawable.app)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						BitmapDrawable icon = new BitmapDrawable(getActivity().getResources(), resource);
						// The icon is sized to a fixed 160×160 pixels, whatever the screen
						// density.
						icon.setBounds(0, 0, 160, 160);
						tv.setCompoundDrawables(null, icon, null, null);
					}
				});
	}

	/**
	 * Uses the same size, margins and weight as CreateBtn but has no text, click handler or icon,
	 * so it only fills a column.
	 */
	private void CreateVirtulBtn(LinearLayout fl, String tag) {
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 48), ViewGroup.LayoutParams
				.WRAP_CONTENT);
		llParams.setMargins(DensityUtil.dip2px(getContext(), 5), DensityUtil.dip2px(getContext(), 5), DensityUtil.dip2px
				(getContext(), 5), DensityUtil.dip2px(getContext(), 5));
		llParams.weight = 1.0f;
		TextView tv = new TextView(getContext());// 创建TextView 显示内容
		tv.setLayoutParams(llParams); // 设置布局属性
		tv.setText("");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); // 设置文字大小
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		fl.addView(tv, llParams);
	}

	@Override
	public void initViews(View parentView) {
		rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
		// Starts with no items; setNewData fills the list later.
		mAdapter = new NewsListAdapter(getContext(), null);
		rvContent.setAdapter(mAdapter);

		swipeRefresh.setOnRefreshListener(this);
		mAdapter.setOnLoadMoreListener(this, rvContent);

		// Inflated with no parent and added as the adapter header, so the shortcut rows appear
		// above the news items.
		View headerView = View.inflate(getActivity(), R.layout.layout_home_app, null);
		llNav = (LinearLayout) headerView.findViewById(R.id.llApps);

		mAdapter.addHeaderView(headerView);
		// Starts the first load of shortcuts and news as soon as the views exist.
		onRefresh();
	}

	@Override
	public void getDataError(String str) {
		// Stops both the refresh spinner and the load-more footer, because the error callback
		// doesn't say which request failed.
		showRefreshView(false);
		mAdapter.loadMoreFail();
		Snackbar.make(rvContent, str, Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void getMoreDataSuccess(List<NewsBean> data) {
		// An empty page means no more data, so the list is marked as ended instead of completed.
		if (data.size() != 0) {
			mAdapter.addData(data);
			mAdapter.loadMoreComplete();
		} else {
			mAdapter.loadMoreEnd();
		}
	}

	@Override
	public void getRefreshDataSuccess(List<NewsBean> data) {
		// Replaces every item with the first page.
		mAdapter.setNewData(data);
	}
}
