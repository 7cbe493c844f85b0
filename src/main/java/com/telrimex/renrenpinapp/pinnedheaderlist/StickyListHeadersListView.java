package com.telrimex.renrenpinapp.pinnedheaderlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分组头列表：每组第一行上方显示分组头，可让当前分组头停在顶部；底部可加一行总数。
 * 点击位置即数据位置。
 */
public class StickyListHeadersListView extends ListView {
	private StickyListHeadersAdapter mAdapter;
	private boolean areHeadersSticky;
	private View stickyHeader;
	private TextView tv_footer;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		mAdapter = adapter;
		stickyHeader = null;
		super.setAdapter(new WrapperAdapter());
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		this.areHeadersSticky = areHeadersSticky;
		invalidate();
	}

	/** 添加底部总数栏（只加一次，先隐藏） */
	public void AddEndAllNumFooter() {
		if (tv_footer != null)
			return;
		tv_footer = new TextView(getContext());
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv_footer.setPadding(pad, pad, pad, pad);
		tv_footer.setGravity(Gravity.CENTER);
		tv_footer.setVisibility(GONE);
		addFooterView(tv_footer, null, false);
	}

	/** 显示底部总数文字，如“总共有5个拼友” */
	public void ShowEndAllNumFooter(String text) {
		if (tv_footer == null)
			return;
		tv_footer.setText(text);
		tv_footer.setVisibility(VISIBLE);
	}

	private boolean isSectionStart(int position) {
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int pos = getFirstVisiblePosition();
		if (!areHeadersSticky || mAdapter == null || getChildCount() == 0 || pos >= mAdapter.getCount())
			return;
		stickyHeader = mAdapter.getHeaderView(pos, stickyHeader, this);
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int h = stickyHeader.getMeasuredHeight();
		stickyHeader.layout(0, 0, getWidth(), h);
		// 下一组的分组头到达顶部时把当前分组头推上去
		int top = 0;
		View next = getChildAt(1);
		if (next != null && pos + 1 < mAdapter.getCount() && isSectionStart(pos + 1) && next.getTop() < h)
			top = next.getTop() - h;
		canvas.save();
		canvas.translate(0, top);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/** 把分组头和行放进同一个竖直容器 */
	private class WrapperAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WrapperView w = convertView == null ? new WrapperView(getContext()) : (WrapperView) convertView;
			w.removeAllViews();
			if (isSectionStart(position)) {
				w.header = mAdapter.getHeaderView(position, w.header, w);
				w.addView(w.header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			w.item = mAdapter.getView(position, w.item, w);
			w.addView(w.item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			return w;
		}
	}

	private static class WrapperView extends LinearLayout {
		private View header, item;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}
}
