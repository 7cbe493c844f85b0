/*
 * Searches for members by keyword, one page at a time, and lets the user open a result. The search
 * button and the keyboard's search action start a search from page 1. Pull-to-refresh repeats page
 * 1 of the last keyword, and load-more asks for the next page. Three fields are shared between
 * these triggers and the single response handler in getSearchData: SearchText, PageIndex and
 * style. The handler uses style to decide whether to replace or extend the list, and it steps
 * PageIndex back when a load-more page comes back empty or fails.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.MainNewlListAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class SearchFriendActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {

	private TitleView viewTitle;
	private MySwipeRefreshLayout msrl_show;
	private ListView lv_show;
	private ArrayList<FansList> list;
	private MainNewlListAdapter adapter;
	/**
	 * Set to 0 to mean the response replaces the list, or 1 to mean it is appended. Each trigger
	 * sets it just before calling getSearchData, and the handler reads it when the response
	 * arrives.
	 */
	private int style = 0;
	private String QueryPageSize = "10";
	/**
	 * One-based page number. onLoad increments it before the request, and the handler steps it
	 * back with a floor of 1. For example, on page 3 a load-more asks for page 4; if that page is
	 * empty PageIndex returns to 3, so the next load-more asks for 4 again.
	 */
	private int PageIndex = 1;
	private AppCompatEditText et_input;
	private AppCompatTextView tv_search;
	/**
	 * The trimmed keyword last read from et_input. onRefresh and onLoad reuse it, and they refuse
	 * to run while it is null or empty.
	 */
	private String SearchText;

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_search_friend;
	}

	@Override
	protected void IniView() {
		et_input = (AppCompatEditText) findViewById(R.id.et_input);
		tv_search = (AppCompatTextView) findViewById(R.id.tv_search);
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		msrl_show.setFooterView(this, lv_show);
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setShowRight(true);
		viewTitle.setRightName("请求列表");
		viewTitle.setTitle("添加好友");
	}

	@Override
	protected void IniLister() {
		lv_show.setOnItemClickListener(this);
		msrl_show.setOnRefreshListener(this);
		msrl_show.setOnLoadListener(this);
		tv_search.setOnClickListener(this);
		et_input.setOnEditorActionListener(this);
		viewTitle.setListner(new onTitleListner() {

			@Override
			public void RightClick() {
				Intent intent = new Intent(SearchFriendActivity.this,
						FriendsRequestActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});

	}

	@Override
	protected void IniData() {
		// Starts empty; the response handler clears and refills this same list in place.
		list = new ArrayList<FansList>();
		adapter = new MainNewlListAdapter(SearchFriendActivity.this, list);
		lv_show.setAdapter(adapter);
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
		// A logged-in user goes to the member's screen, keyed by memberid; anyone else is sent to
		// login instead.
		if (Define.isLogined) {
			Intent intent = new Intent();
			intent.setClass(SearchFriendActivity.this, FriendActivity.class);
			intent.putExtra("Friend_Memberid", list.get(position)
					.getMemberid());
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
		} else {
			Intent intent = new Intent();
			intent.setClass(SearchFriendActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
		}
	}

	/**
	 * Sends location and paging as URL parameters and the keyword in the data map. Only the
	 * explicit search triggers pass true to show the progress dialog.
	 */
	private void getSearchData(boolean isShowDialog) {
		HashMap<String, String> urlParams = new HashMap<>();
		urlParams.put("latitude", String.valueOf(Define.latitude));
		urlParams.put("longitude", String.valueOf(Define.longitude));
		urlParams.put("QueryPageSize", QueryPageSize);
		urlParams.put("PageIndex", String.valueOf(PageIndex));

		HashMap<String, String> dataParams = new HashMap<>();
		dataParams.put("searchtext", SearchText);

		if (isShowDialog) {
			showProgressDialog("查询中...");
		}
		HttpPost(null, true, DataState.class,
				NetMethodName.MEMBER_GETNEWMEMBERLIST, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String responseString, DataState data) {
						// A parse error is swallowed, so values stays null and neither the list
						// nor PageIndex changes.
						List<FansList> values = null;
						try {
							values = JSON.parseArray(data.getDataset(),
									FansList.class);
						} catch (Exception e) {
						}
						if (values != null) {
							int size = values.size();
							if (style == 0) {
								// The list is cleared even when the page has no rows, so a search
								// with no matches empties the screen.
								list.clear();
								if (size > 0) {
									list.addAll(values);
								}

								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}

							} else if (style == 1) {

								if (size > 0) {
									list.addAll(values);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								} else {
									// An empty load-more page means the previous page was the last
									// one. PageIndex is undone and end-of-data is marked.
									PageIndex -= 1;
									if (PageIndex < 1) {
										PageIndex = 1;
									}
									msrl_show.setEndMore(true);
								}

							}
						}
						// Runs whether or not parsing succeeded.
						msrl_show.ReSetRush(style);
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Only a load-more rollback is needed, because a failed first page leaves
						// the old list and PageIndex at 1.
						if (style == 1) {
							PageIndex -= 1;
							if (PageIndex < 1) {
								PageIndex = 1;
							}
						}
						msrl_show.ReSetRush(style);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			SearchText = et_input.getText().toString().trim();
			if (TextUtils.isEmpty(SearchText)) {
				Utils.toast(this, "请输入关键字");
				return;
			}
			// A new keyword starts again from its first page.
			PageIndex = 1;
			style = 0;
			// Clears the end-of-data mark that an empty load-more page may have set for the
			// previous keyword.
			msrl_show.setEndMore(false);
			getSearchData(true);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search IME action is handled. Returning false in every case leaves the event
		// unconsumed.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			SearchText = et_input.getText().toString().trim();
			if (TextUtils.isEmpty(SearchText)) {
				Utils.toast(this, "请输入关键字");
				return false;
			}
			PageIndex = 1;
			style = 0;
			msrl_show.setEndMore(false);
			getSearchData(true);
		}
		return false;
	}

	@Override
	public void onRefresh() {
		if (TextUtils.isEmpty(SearchText)) {
			Utils.toast(this, "请输入关键字");
			// Stops the spinner that the pull gesture started, since no request will end it.
			msrl_show.setRefreshing(false);
			return;
		}
		PageIndex = 1;
		style = 0;
		msrl_show.setEndMore(false);
		getSearchData(false);
	}

	@Override
	public void onLoad() {
		if (TextUtils.isEmpty(SearchText)) {
			Utils.toast(this, "请输入关键字");
			msrl_show.setRefreshing(false);
			return;
		}
		// Incremented before the request; the handler undoes it on an empty page or on failure.
		PageIndex += 1;
		style = 1;
		getSearchData(false);
	}

}
