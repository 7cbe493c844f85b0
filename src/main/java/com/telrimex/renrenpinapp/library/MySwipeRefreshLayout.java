/*
 * Pull-to-refresh layout that also runs "load more" paging for an attached AbsListView.
 * setFooterView or setOnListScrollListener makes the layout the list's scroll listener; onScroll
 * allows the pull gesture only while the list sits at its top. When a scroll reaches the last item
 * and neither a load nor the end state is active, onScroll marks loading and calls the
 * OnLoadListener. Callers close each cycle with ReSetRush, setLoading(false) or
 * setRefreshing(false), and setEndMore(true) turns the footer into an end message. Starting a
 * refresh hides the footer, clears the end state and restamps lastRushTime, which isNeedRush
 * compares against.
 */
package com.telrimex.renrenpinapp.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;

public class MySwipeRefreshLayout extends SwipeRefreshLayout implements
		AbsListView.OnScrollListener
{
	/**
	 * ReSetRush(int) checks these two codes: RUSH ends a refresh, MORE ends a load-more, and any
	 * other value does nothing.
	 */
	public static final int RUSH = 0; // 刷新
	public static final int MORE = 1; // 加载更多

	private static final String TEXT_LOADING = "加载中...";
	private static final String TEXT_END = "已经没有更多数据了";

	/**
	 * While true, onScroll will not fire onLoad again; setLoading(false) and setRefreshing(false)
	 * both clear it.
	 */
	private boolean isLoading = false; // 当前是否正在加载
	/**
	 * While true, onScroll never triggers a load, and setLoading(false) leaves the footer visible
	 * so the end text stays on screen.
	 */
	private boolean isEndMore=false;//是否已经加载到最后一个

	private ProgressBar pb_load_more;
	private TextView tv_load_more;
	/**
	 * Stays null unless setFooterView was given a ListView, which is why every use checks it
	 * first.
	 */
	private View mListViewFooter;
	private AbsListView adblistView;
	/**
	 * Compared with SCROLL_STATE_IDLE so that a layout pass alone, with no scrolling, cannot start
	 * a load.
	 */
	private int mCurrentScrollState;
	private OnLoadListener mOnLoadListener;
	 /**
	  * Reset to 0 by resetLastRushTime, which makes isNeedRush return true for any interval not
	  * larger than the current epoch milliseconds.
	  */
	 private long lastRushTime = System.currentTimeMillis();

	public interface OnLoadListener
	{ // 下拉加载更多的接口回调
		public void onLoad();
	}

	public MySwipeRefreshLayout(Context context)
	{
		this(context, null);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs)
	{ // 重要：只有一个参数的MySwipeRefreshLayout(Context context)是不够的，必须强制重写这个带两个参数的构造函数
		super(context, attrs);
		this.setColorSchemeResources(R.color.holo_blue_light,
				R.color.holo_red_light, R.color.holo_orange_light,
				R.color.holo_green_light);
	}

	/**
	 * Only a ListView gets the footer; any other AbsListView is just registered for scroll
	 * callbacks, so its loads run with nothing shown.
	 */
	public void setFooterView(Context context, AbsListView listview)
	{ // 提供外部调用
		if (listview instanceof ListView)
		{
			mListViewFooter = LayoutInflater.from(context).inflate(
					R.layout.listview_footer, null, false);
			pb_load_more = (ProgressBar) mListViewFooter
					.findViewById(R.id.pb_load_more);
			tv_load_more = (TextView) mListViewFooter
					.findViewById(R.id.tv_load_more);
			tv_load_more.setText(TEXT_LOADING);
			// Starts hidden; setLoading(true) shows it when a page request begins.
			mListViewFooter.setVisibility(View.GONE);
			ListView lv = ((ListView) listview);
			lv.addFooterView(mListViewFooter);
			lv.setFooterDividersEnabled(false); // 隐藏分割线
		}

		adblistView = listview;
		// An AbsListView holds one OnScrollListener, so this replaces any listener that was set on
		// the list before.
		adblistView.setOnScrollListener(this);
	}

	public void setOnListScrollListener(AbsListView listview)
	{
		adblistView = listview;
		adblistView.setOnScrollListener(this);
	}

	@Override
	public void setRefreshing(boolean refreshing)
	{
		// A new refresh calls setEndMore(false), restoring the spinner and loading text so paging
		// can start again on the fresh data. Passing false also clears isLoading, so ending a
		// refresh ends a pending load-more as well.
		if (refreshing)//开始下拉刷新的时候
		{
			if (mListViewFooter != null)//隐藏加载按钮
				mListViewFooter.setVisibility(View.GONE);
			
			this.setEndMore(false);
			lastRushTime = System.currentTimeMillis();
		} else {
			isLoading = false;
		}
		super.setRefreshing(refreshing);
	}
	 /**
	  * Example: lastRushTime 10000, now 70000, time 60000 gives 60000 >= 60000, so it returns
	  * true.
	  */
	 public boolean isNeedRush(long time) {
	        //距上次刷新超过 time 毫秒就需要刷新
	        return System.currentTimeMillis() - lastRushTime >= time;
	    }
	 public void resetLastRushTime() {
	        lastRushTime = 0l;
	    }
	public void setOnLoadListener(OnLoadListener loadListener)
	{
		mOnLoadListener = loadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		mCurrentScrollState = scrollState;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{

		// Offset of the first visible row from the top; an empty list counts as 0, which is
		// treated as being at the top.
		int topRowVerticalPosition = (adblistView == null || adblistView
				.getChildCount() == 0) ? 0 : adblistView.getChildAt(0).getTop();
		// Example: if the first row is scrolled 5 px up, its top is -5 and the pull gesture is
		// disabled until it is back at 0.
		this.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);

		if (mOnLoadListener != null)
		{
			// Example: 8 visible out of 8 total means everything fits on one screen, so there is
			// no next page and the footer is hidden.
			if (visibleItemCount == totalItemCount)
			{
				// 如果数据不够一页就隐藏掉footer
				if (mListViewFooter != null)
					mListViewFooter.setVisibility(View.GONE);
			} else
			{
				// 判断滚动到底部
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount ? true
						: false;
				// Example: firstVisibleItem 12 + visibleItemCount 8 = 20 >= totalItemCount 20, so
				// the bottom has been reached.
				if (loadMore
						&& !isLoading
						&& !isEndMore
						&& mCurrentScrollState != SCROLL_STATE_IDLE)
				{ // 只在滚动中触发
					loadData();
				}
			}
		}
	}

	/**
	 * The loading flag is set before onLoad runs. Scroll events during the call are then ignored,
	 * and a listener that calls setLoading(false) synchronously leaves the final state correct.
	 */
	private void loadData()
	{
		if (mOnLoadListener != null)
		{
			// 设置状态
			setLoading(true);
			mOnLoadListener.onLoad();
		}
	}

	// 设置是否正在加载
	public void setLoading(boolean loading)
	{
		// Pass false when a page has arrived or failed. Pass true to show the footer and stop any
		// running refresh.
		isLoading = loading;
		if (isLoading)
		{
			// Load-more and refresh are not shown together, so starting a load stops a running
			// refresh. The spinner is stopped through super, which keeps isLoading set.
			if (isRefreshing())
				super.setRefreshing(false);

			if (mListViewFooter != null)
				mListViewFooter.setVisibility(View.VISIBLE);
		} else
		{
			// Once the end is reached the footer stays visible with TEXT_END instead of being
			// hidden.
			if (mListViewFooter != null&&!isEndMore)
				mListViewFooter.setVisibility(View.GONE);
		}
	}

	// 设置是否加载已经到头
	public void setEndMore(boolean isEndMore)
	{
		// Changes only the footer's contents, not its visibility. Without a footer it just records
		// the flag that blocks further loads.
		this.isEndMore=isEndMore;
		if (this.isEndMore)
		{
			if (pb_load_more != null)
				pb_load_more.setVisibility(View.GONE);

			if (tv_load_more != null)
				tv_load_more.setText(TEXT_END);
		} else
		{
			if (pb_load_more != null)
				pb_load_more.setVisibility(View.VISIBLE);

			if (tv_load_more != null)
				tv_load_more.setText(TEXT_LOADING);
		}
	}
	/**
	 * The int form ends only the cycle named by rushType.
	 */
	public void ReSetRush(int rushType)
	{
		if(rushType==RUSH){
			this.setRefreshing(false);
		}else if(rushType==MORE){
			this.setLoading(false);
		}
	}
	/**
	 * setRefreshing(false) also clears isLoading, so this ends either kind of cycle.
	 */
	public void ReSetRush()
	{
		this.setRefreshing(false);
		
	}

}
