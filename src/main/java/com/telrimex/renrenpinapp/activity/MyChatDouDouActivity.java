/*
 * Shows a paged, pull-to-refresh list of bean items from the server and lets the user pick one to
 * send back to the caller. The list kind comes from the "top_index" extra: "0" queries the piece
 * list by friend and open mode, and "1" queries the coupon list by member. onRefresh and onLoad
 * set the shared style and PageIndex fields before calling getData. The response handler then
 * reads style to decide whether to replace or append rows and which indicator to stop. A row tap
 * or a successful refresh fills returnList, and the title's right button returns it with
 * RESULT_OK.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.MyChatDouDouListAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

// 聊天详情投豆页面历史碎片豆兜列表
public class MyChatDouDouActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
		MySwipeRefreshLayout.OnLoadListener {

	/**
	 * Intent extra key. OPEN_MODE_ZENGSONG and OPEN_MODE_SOUYAO are its two values, and whichever
	 * arrives is forwarded as the OpenMode request parameter when tagIndex is "0".
	 */
	public static final String OPEN_MODE = "OpenMode";

	public static final String OPEN_MODE_ZENGSONG = "0";
	public static final String OPEN_MODE_SOUYAO = "1";

	private TitleView viewTitle;
	private ListView lv_show;
	private MySwipeRefreshLayout msrl_show;

	private MyChatDouDouListAdapter adapter;

	private ArrayList<DouDouList> list;
	/**
	 * Holds the single current selection. Each row tap or refresh clears and refills it, and it is
	 * sent back as the result extra.
	 */
	private ArrayList<DouDouList> returnList;

	private String friendMemberId = ""; // 参数-好友编号或话题编号
	private String tagIndex = ""; // 参数-标签类型
	private String OpenMode; // 参数-0 赠送 ，1 索要

	/**
	 * 0 marks the running request as a refresh and 1 as a load-more. The response handler uses it
	 * to pick the indicator to stop and whether to replace or append.
	 */
	private int style = 0; // 刷新模式
	private String QueryPageSize = "10"; // 接口参数-每页条数
	/**
	 * 1-based page number. onLoad advances it before the request, and a failed or empty load steps
	 * it back, never below 1.
	 */
	private int PageIndex = 1; // 接口参数-当前页数

	@Override
	protected Object getContentViewId() {
		// Each field takes the extra value as is, replacing its "" default, including with null
		// when that extra is absent.
		Intent intent = getIntent();
		if (intent != null) {
			friendMemberId = intent.getStringExtra("friendMemberId");
			tagIndex = intent.getStringExtra("top_index");
			OpenMode = intent.getStringExtra("OpenMode");
		}
		return R.layout.activity_my_chat_doudou;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setShowRight(true);
		viewTitle.setRightName("完成");
		// The title follows the list kind ("0" pieces, "1" whole). Any other value leaves the
		// title unchanged.
		if (tagIndex.equals("0"))
			viewTitle.setTitle(R.string.my_doudou_suipian);
		else if (tagIndex.equals("1"))
			viewTitle.setTitle(R.string.my_doudou_zhengfen);
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		msrl_show.setFooterView(this, lv_show); // 设置给个SwipeRefreshLayout上方的ListView一个脚布局提供上拉加载
		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_doudou);
		mev_empty.setShowText(R.string.empty_text_doudou);
		// The empty view appears whenever the adapter has no rows, for example after a refresh
		// that returns nothing.
		lv_show.setEmptyView(mev_empty);
	}

	@Override
	protected void IniLister() {
		lv_show.setOnItemClickListener(this);
		msrl_show.setOnRefreshListener(this); // 设置下拉刷新监听
		msrl_show.setOnLoadListener(this);
		viewTitle.setListner(new onTitleListner() {

			@Override
			public void RightClick() {
				// A result is sent only when something is selected. Otherwise a toast is shown and
				// the screen stays open.
				if (returnList != null && returnList.size() != 0) {
					Intent intent = new Intent();
					intent.putExtra(MyDouDouActivity.SELETED_VALUE, returnList);
					setResult(RESULT_OK, intent);
					thisFinish();
					returnList = null;
				} else {
					Utils.toast(MyChatDouDouActivity.this, "您还没有做选择");
				}
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
	}

	@Override
	protected void IniData() {
		// The adapter is given list itself, so later clear and addAll calls on list appear once
		// notifyDataSetChanged runs.
		returnList = new ArrayList<DouDouList>();
		list = new ArrayList<DouDouList>();
		adapter = new MyChatDouDouListAdapter(this, list, tagIndex, OpenMode);
		lv_show.setAdapter(adapter);
		// Posting defers the first refresh until the layout has run, so the spinner can show.
		// onRefresh then sets page 1 and style 0.
		msrl_show.post(new Runnable() {
			@Override
			public void run() {
				msrl_show.setRefreshing(true); // 显示下拉刷新动画
				onRefresh(); // 刷新
			}
		});
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions outside list (the load-more footer) are ignored.
		if (position < 0 || position >= list.size()) {
			return;
		}
		// Highlights the tapped row and makes it the only selection. For example, tapping row 3
		// replaces the row 0 that a refresh had preselected.
		adapter.setMenuIndex(position);
		adapter.notifyDataSetChanged();
		returnList.clear();
		returnList.add(list.get(position));
	}

	private void RushList() {
		// Schedules a refresh one second out unless a refresh is already showing, so repeated
		// calls while it spins do nothing.
		if (!msrl_show.isRefreshing()) {
			msrl_show.setRefreshing(true);// 显示下拉刷新动画
			msrl_show.postDelayed(new Runnable() {
				@Override
				public void run() {
					onRefresh();
				}
			}, 1000);
		}
	}

	// 从网络获取数据
	private void getData(boolean isShowDialog) {
		// Every request sends the page index and page size. The remaining parameters and the
		// method name depend on tagIndex.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("PageIndex", String.valueOf(PageIndex));
		urlParams.put("QueryPageSize", QueryPageSize);
		// For a tagIndex other than "0" or "1", methodname stays empty.
		String methodname = "";
		if (tagIndex.equals("0")) {
			urlParams.put("FriendID", friendMemberId);
			urlParams.put("OpenMode", OpenMode);
			methodname = NetMethodName.MEMBER_GETPIECELISTA;
		} else if (tagIndex.equals("1")) {
			urlParams.put("MemberID", friendMemberId);
			methodname = NetMethodName.MEMBER_GETMYCOUPONLIST;
		}
		if (isShowDialog)
			showProgressDialog("获取数据中...");
		HttpGet(null, true, DataState.class, methodname, urlParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
						// The indicator for the current mode stops. A failed load also undoes
						// onLoad's increment: if page 3 fails, PageIndex returns to 2, so the next
						// load asks for page 3 again.
						if (style == 0)
							msrl_show.setRefreshing(false);
						else if (style == 1)
							msrl_show.setLoading(false);
						if (style == 1) {
							PageIndex--;
							if (PageIndex < 1)
								PageIndex = 1;
						}
					}

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						if (style == 0)
							msrl_show.setRefreshing(false);
						else if (style == 1)
							msrl_show.setLoading(false);
						// If the dataset fails to parse, values stays null and the list is left
						// untouched.
						List<DouDouList> values = null;
						try {
							values = JSON.parseArray(data.getDataset(),
									DouDouList.class);
						} catch (Exception e) {
						}
						if (values != null) {
							int size = values.size();
							if (style == 0) {
								// A refresh replaces the whole list and preselects row 0 as the
								// returned item. An empty result clears the list and the selection.
								list.clear();
								returnList.clear();
								if (size > 0) {
									list.addAll(values);
									adapter.setMenuIndex(0);
									if (list != null && list.size() > 0) {
										returnList.clear();
										returnList.add(list.get(0));
									}
								}
							} else if (style == 1) {
								if (size > 0) {
									list.addAll(values);
								} else {
									// An empty page means there is no more data. Stepping back
									// keeps PageIndex on the last page that had rows.
									PageIndex--;
									if (PageIndex < 1)
										PageIndex = 1;
								}
							}
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public void onRefresh() { // 刷新操作
		// A refresh always restarts at page 1 and marks style 0 before the request, so the handler
		// replaces the list.
		PageIndex = 1;
		style = 0;
		getData(false);
	}

	@Override
	public void onLoad() { // 加载操作
		// The page advances before the request. After a refresh on page 1, the first load asks for
		// page 2.
		PageIndex++;
		style = 1;
		getData(false);
	}

}
