/*
 * Shows a paged grid of members returned by the MEMBER_GETSAMEOBJECTMEMBERLIST request for the
 * object id passed in the arguments. Tapping a member opens the user's own profile or that
 * member's friend page. Pull-to-refresh and load-more both go through getData, and the shared
 * style and PageIndex fields tell the response handler whether to replace or append rows and which
 * indicator to stop. IniData relies on the views found in IniView.
 */
package com.telrimex.renrenpinapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.FriendActivity;
import com.telrimex.renrenpinapp.activity.MyInfoActivity;
import com.telrimex.renrenpinapp.adapter.ShopFansGridAdapter;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.view.MyEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MyDouDouInfoYongYouFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {
	private GridView gv_show;
	private MySwipeRefreshLayout msrl_show;
	private ArrayList<FansList> list;
	private ShopFansGridAdapter adapter;
	/**
	 * 0 means the pending request is a refresh and 1 means a load-more; the handler reads this
	 * field when the response arrives, so it reflects whichever of onRefresh or onLoad ran last.
	 */
	private int style = 0;
	private String QueryPageSize = "28";
	private int PageIndex = 1;
	private String objectid = "";

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container) {
		if (bundle != null) {
			objectid = bundle.getString("objectid");
		}
		mView = inflater.inflate(R.layout.fragment_my_doudou_about, container, false);
	}

	@Override
	protected void IniView() {
		gv_show = (GridView) mView.findViewById(R.id.gv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		// Wires the load-more footer to the grid, so scrolling to the end can trigger onLoad.
		msrl_show.setFooterView(mContext, gv_show);
		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_fangke);
		mev_empty.setShowText(R.string.empty_text_lucky);
		// The grid shows this view by itself whenever the adapter has no rows, for example before
		// the first response or after a refresh returns an empty page.
		gv_show.setEmptyView(mev_empty);
	}

	@Override
	protected void IniLister() {
		gv_show.setOnItemClickListener(this);
		msrl_show.setOnRefreshListener(this);
		msrl_show.setOnLoadListener(this);
	}

	@Override
	protected void IniData() {
		list = new ArrayList<FansList>();
		adapter = new ShopFansGridAdapter(mContext, list);
		gv_show.setAdapter(adapter);
		// Posting defers the first refresh until the layout is attached, so the spinner can be
		// shown and onRefresh starts page 1.
		msrl_show.post(new Runnable() {

			@Override
			public void run() {
				msrl_show.setRefreshing(true);
				onRefresh();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against a tap on the footer or a stale position outside the current list.
		if (position < 0 || position >= list.size()) {
			return;
		}
		FansList cur = list.get(position);
		String memberid = cur.getMemberid();
		Intent intent = new Intent();
		// A tap on the logged-in member opens MyInfoActivity with no extras; any other member
		// opens FriendActivity with that member's id.
		if (Define.isLogined && Define.member != null && memberid.equals(Define.member.getMemberid())) {
			intent.setClass(mContext, MyInfoActivity.class);
		} else {
			intent.setClass(mContext, FriendActivity.class);
			intent.putExtra("Friend_Memberid", cur.getMemberid());
		}
		startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation,
				R.anim.activity_start_exit_animation);
	}

	// 刷新列表
	private void RushList() {
		// Skips the call while a refresh is already running, so repeated calls do not stack
		// delayed refreshes; otherwise it refreshes after 1000 ms.
		if (!msrl_show.isRefreshing()) {
			msrl_show.setRefreshing(true);
			msrl_show.postDelayed(new Runnable() {

				@Override
				public void run() {
					onRefresh();
				}
			}, 1000);
		}
	}

	@Override
	public void onRefresh() {
		PageIndex = 1;
		style = 0;
		getData(false);
	}

	@Override
	public void onLoad() {
		// Advances before the request; failure or an empty page undoes it.
		PageIndex++;
		style = 1;
		getData(false);
	}

	/**
	 * 获取最新数据
	 * @param isShowDialog
	 */
	private void getData(boolean isShowDialog) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ObjectID", objectid);
		urlParams.put("QueryPageSize", QueryPageSize);
		urlParams.put("PageIndex", String.valueOf(PageIndex));
		if (isShowDialog) {
			showProgressDialog("获取数据中...");
		}
		HttpGet(null, true, DataState.class, NetMethodName.MEMBER_GETSAMEOBJECTMEMBERLIST,
				urlParams, new MyTextHttpResponseHandler<DataState>(mContext) {

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response,
							Throwable e) {
						if (style == 0) {
							msrl_show.setRefreshing(false);
						} else if (style == 1) {
							msrl_show.setLoading(false);
						}
						if (style == 1) {
							// Rolls back the page that failed, never going below 1; for example a
							// failed load of page 3 leaves PageIndex at 2, so the next load asks
							// for page 3 again.
							PageIndex--;
							if (PageIndex < 1) {
								PageIndex = 1;
							}
						}

					}

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response,
							DataState dataState) {
						if (style == 0) {
							msrl_show.setRefreshing(false);
						} else if (style == 1) {
							msrl_show.setLoading(false);
						}
						// If the dataset cannot be parsed, values stays null and the list is left as
						// it was; only the indicator is stopped.
						List<FansList> values = null;
						try {
							values = JSON.parseArray(dataState.getDataset(), FansList.class);
						} catch (Exception e) {
						}
						if (values != null) {
							int size = values.size();
							if (style == 0) {
								// A refresh replaces the whole list, so an empty first page leaves
								// the grid empty and the empty view appears.
								list.clear();
								if (size > 0) {
									list.addAll(values);
								}
							} else if (style == 1) {
								if (size > 0) {
									list.addAll(values);
								} else {
									// An empty load-more page rolls back PageIndex the same way as
									// a failure.
									PageIndex--;
									if (PageIndex < 1) {
										PageIndex = 1;
									}
								}
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}
}
