// Stand-in for the maker's framework view com.eva.android.widget.PaginationView, written from this app's calls.
package com.eva.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albelio.assistant.R;

/**
 * 分页列表：包装一个ListView，顶部一行"下拉刷新"头（列表在顶部时下拉即触发onRefresh），
 * 底部一行"加载更多"脚（点击或开启自动加载后滚到底部时触发onMore）。
 * <p>
 * ListView始终带且只带一个头行（隐藏时高度为0），所以数据行的position从1开始。
 */
public class PaginationView extends LinearLayout
{
	/** 下拉刷新与加载更多的监听器。 */
	public interface OnPullDownListener
	{
		void onRefresh();

		void onMore();
	}

	private final ListView listView;
	private final TextView headerText;
	private final TextView footerText;
	private OnPullDownListener onPullDownListener = null;
	private boolean autoFetchMore = false;
	private int autoFetchThreshold = 1;
	private float downY = -1;

	public PaginationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		headerText = new TextView(context);
		headerText.setText(R.string.eva_pull_to_refresh);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(pad, pad, pad, pad);
		FrameLayout header = new FrameLayout(context);
		header.addView(headerText);
		listView.addHeaderView(header, null, false);

		footerText = new TextView(context);
		footerText.setText(R.string.eva_load_more);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(pad, pad, pad, pad);
		footerText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fireMore();
			}
		});
		FrameLayout footer = new FrameLayout(context);
		footer.addView(footerText);
		listView.addFooterView(footer, null, false);

		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				if (e.getAction() == MotionEvent.ACTION_DOWN)
					downY = (listView.getFirstVisiblePosition() == 0 && headerText.getVisibility() == View.VISIBLE) ? e.getY() : -1;
				else if (e.getAction() == MotionEvent.ACTION_UP && downY >= 0)
				{
					if (e.getY() - downY > headerText.getHeight() && onPullDownListener != null)
						onPullDownListener.onRefresh();
					downY = -1;
				}
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == SCROLL_STATE_IDLE && autoFetchMore
						&& view.getLastVisiblePosition() >= view.getCount() - 1 - autoFetchThreshold)
					fireMore();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
	}

	private void fireMore()
	{
		if (footerText.getVisibility() == View.VISIBLE && onPullDownListener != null)
			onPullDownListener.onMore();
	}

	public ListView getListView()
	{
		return listView;
	}

	/**
	 * @param enable true时滚动停在距底部threshold行以内会自动触发onMore
	 */
	public void enableAutoFetchMore(boolean enable, int threshold)
	{
		this.autoFetchMore = enable;
		this.autoFetchThreshold = threshold;
	}

	/** 不显示"加载更多"脚（也不再触发onMore）。 */
	public void setHideFooter()
	{
		footerText.setVisibility(View.GONE);
	}

	/** 不显示下拉刷新头（也不再触发onRefresh）。 */
	public void setHideHeader()
	{
		headerText.setVisibility(View.GONE);
	}

	public void setOnPullDownListener(OnPullDownListener onPullDownListener)
	{
		this.onPullDownListener = onPullDownListener;
	}
}
