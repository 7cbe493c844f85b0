/*
 * Lists one member's doudou items of the kind chosen by top_index, either pieces or whole items.
 * Rows cached in the local ORMLite table appear first; the server list then replaces them and is
 * written back to the cache. Refresh and load-more share the style and PageIndex fields to decide
 * between replacing and appending rows. The adapter posts Messages to handler to start a publish
 * flow or a cancel. Results update the chosen item's status and call every listener in
 * Define.mydoudouComLister. That list holds this fragment when it shows the user's own whole
 * items, so such changes trigger a delayed refresh.
 */
package com.telrimex.renrenpinapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.MyDouDouInfoActivity;
import com.telrimex.renrenpinapp.activity.PublishActivity;
import com.telrimex.renrenpinapp.adapter.MyDouDouListAdapter;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onDoCompleteListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.BigRoomQiuView;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class MyDouDouListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		onDoCompleteListner, SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {
	public final static String STATUS_DEFAULT = "0";// 初始状态
	public final static String STATUS_QIUPING = "1";// 求评中
	public final static String STATUS_CHURANG = "2";// 出让中
	public final static String TAG_INDEX = "top_index";
	public final static String SUIPIAN_INDEX = "0";// 碎片
	public final static String ZHENGFEN_INDEX = "1";// 整份
	public final static String FROM_INDEX = "edit_index";// 来自
	public final static String FRIEND_MEMBER_ID = "friendMemberId";
	/**
	 * Values for fromIndex, read from the FROM_INDEX argument; they gate registration, adapter
	 * options and tap handling.
	 */
	public final static int index_my = 1;
	public final static int index_friend = 3;
	public final static int index_chat = 2;
	private String top_index = "";
	private ListView lv_show;
	private MySwipeRefreshLayout msrl_show;
	private MyDouDouListAdapter adapter;
	/**
	 * Item from the most recent handler message; DoCancel and onActivityResult act on it, so it
	 * must be set before either runs.
	 */
	private DouDouList docur;
	private int fromIndex;
	private int style = 0;
	private String QueryPageSize = "10";
	private int PageIndex = 1;
	/**
	 * Request codes let onActivityResult tell which PublishActivity flow returned.
	 */
	private static final int requestCode_churang = 100;
	private static final int requestCode_qiuping = 101;
	private ArrayList<DouDouList> list;
	// 方法名
	private String methodname;
	private String friendMemberid = "";
	/**
	 * Position of the last tapped row.
	 */
	private int selected = -1;

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container) {
		if (bundle != null) {
			top_index = bundle.getString(TAG_INDEX);
			fromIndex = bundle.getInt(FROM_INDEX);
			friendMemberid = bundle.getString(FRIEND_MEMBER_ID);
		}
		if (!TextUtils.isEmpty(friendMemberid)) {
			// Upper-cased once, so the request parameter, the cache filter, the uid and the
			// comparison with Define.getCurMemberId all use the same form of the id.
			friendMemberid = friendMemberid.toUpperCase(Locale.getDefault());
		}
		mView = inflater.inflate(R.layout.fragment_my_doudou_list, container, false);
	}

	@Override
	protected void IniView() {
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		msrl_show.setFooterView(mContext, lv_show);
		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_doudou);
		mev_empty.setShowText(R.string.empty_text_doudou);
		lv_show.setEmptyView(mev_empty);
	}

	@Override
	protected void IniLister() {
		// Registers only for the user's own whole-item list; onDestroy removes it under the same
		// condition, so registration stays balanced.
		if (fromIndex == index_my && ZHENGFEN_INDEX.equals(top_index)) {
			Define.mydoudouComLister.add(this);
		}
		msrl_show.setOnRefreshListener(this);
		msrl_show.setOnLoadListener(this);
		lv_show.setOnItemClickListener(this);
	}

	@Override
	protected void IniData() {
		// methodname selects both the server endpoint and the cache rows; if top_index is neither
		// value it stays null.
		if (SUIPIAN_INDEX.equals(top_index)) {
			methodname = NetMethodName.MEMBER_GETPIECELIST;
		} else if (ZHENGFEN_INDEX.equals(top_index)) {
			methodname = NetMethodName.MEMBER_GETMYCOUPONLIST;
		}
		list = new ArrayList<DouDouList>();
		// Cached rows are loaded before the adapter is built, so they show while the network
		// refresh runs.
		getDataFromDb();
		adapter = new MyDouDouListAdapter(mContext, list, top_index, handler, fromIndex);
		// Preselects the first row's menu when the piece list belongs to the logged-in member.
		if (fromIndex == index_my && friendMemberid.equals(Define.getCurMemberId(mContext))
				&& SUIPIAN_INDEX.equals(top_index)) {
			adapter.setMenuIndex(0);
		}
		if (fromIndex == index_friend && ZHENGFEN_INDEX.equals(top_index)) {
			adapter.setShowXiaofeima(false);
		}
		lv_show.setAdapter(adapter);
		msrl_show.post(new Runnable() {

			@Override
			public void run() {
				msrl_show.setRefreshing(true);
				onRefresh();
			}
		});
	}

	private void getDataFromDb() {
		ArrayList<DouDouList> douDouList = null;
		try {
			Dao<DouDouList, String> dao = DataHelper.getHelper(mContext).getDouDouListDao();
			Where<DouDouList, String> where = dao.queryBuilder().where();
			where.eq("methodname", methodname).and().eq("memberid", friendMemberid);
			if (ZHENGFEN_INDEX.equals(top_index)) {
				where.and().eq("ischecked", 0);
			}
			douDouList = (ArrayList<DouDouList>) where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// On a query error the list is left empty and the network refresh fills it.
		if (douDouList != null && list != null) {
			list.addAll(douDouList);
		}
	}

	private void DoCancel() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("pieceid", docur.getPieceid());
		HttpPost("撤销中...", true, DataState.class, NetMethodName.MEMBER_RESETPIECESTATUS, urlParams,
				dataMap, new MyTextHttpResponseHandler<DataState>(mContext) {

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response,
							Throwable e) {
					}

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response,
							DataState dataState) {
						// The previous status is read before it is reset below, so listeners learn
						// whether a STATUS_QIUPING or a STATUS_CHURANG item was cancelled; a
						// STATUS_DEFAULT item notifies no one.
						Utils.toast(mContext, "撤销成功");
						int size = Define.mydoudouComLister.size();
						for (int i = 0; i < size; i++) {
							if (Define.mydoudouComLister.get(i) != null) {
								String preState = docur.getStatus();
								if (STATUS_QIUPING.equals(preState)) {
									Define.mydoudouComLister.get(i).doComplete(BigRoomQiuView.TYPE_QIUPIN);
								} else if (STATUS_CHURANG.equals(preState)) {
									Define.mydoudouComLister.get(i).doComplete(BigRoomQiuView.TYPE_CHURANG);
								}
							}
						}
						docur.setStatus(STATUS_DEFAULT);
						adapter.notifyDataSetChanged();
					}

				});
	}

	@Override
	public void onDestroy() {
		if (fromIndex == index_my && ZHENGFEN_INDEX.equals(top_index)) {
			Define.mydoudouComLister.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A publish screen that is cancelled or does not report RESULT_OK leaves docur's status
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCode_churang) {// 出让
				docur.setStatus(STATUS_CHURANG);
				adapter.notifyDataSetChanged();
				int size = Define.mydoudouComLister.size();
				for (int i = 0; i < size; i++) {
					if (Define.mydoudouComLister.get(i) != null) {
						Define.mydoudouComLister.get(i).doComplete(BigRoomQiuView.TYPE_CHURANG);
					}
				}
			} else if (requestCode == requestCode_qiuping) {// 求平
				docur.setStatus(STATUS_QIUPING);
				adapter.notifyDataSetChanged();
				int size = Define.mydoudouComLister.size();
				for (int i = 0; i < size; i++) {
					if (Define.mydoudouComLister.get(i) != null) {
						Define.mydoudouComLister.get(i).doComplete(BigRoomQiuView.TYPE_QIUPIN);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 刷新列表
	private void RushList() {
		// Ignored while a refresh is already showing; otherwise the spinner starts at once and the
		// reload follows after 1000 ms.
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
		// Clears the end-of-list state that an empty load-more page sets, so paging can start
		// again from page 1.
		msrl_show.setEndMore(false);
		getDataFromNet(false);
	}

	@Override
	public void onLoad() {
		PageIndex++;
		style = 1;
		getDataFromNet(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= list.size()) {
			return;
		}
		selected = position;
		// Taps act only on the user's own lists: a piece row opens its menu, and a whole-item row
		// opens its details. In friend or chat mode a tap does nothing.
		if (fromIndex == index_my) {
			if (SUIPIAN_INDEX.equals(top_index)) {
				adapter.setMenuIndex(selected);
				adapter.notifyDataSetChanged();
			} else {
				Intent intent = new Intent(mContext,MyDouDouInfoActivity.class);
				intent.putExtra("info", list.get(selected));
				intent.putExtra("index", "zhenfeng");
				startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			}
		}
	}

	private void getDataFromNet(boolean isShowDialog) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("PageIndex", String.valueOf(PageIndex));
		urlParams.put("QueryPageSize", QueryPageSize);
		urlParams.put("MemberID", friendMemberid);
		if (ZHENGFEN_INDEX.equals(top_index)) {// 整份
			// Whole-item requests carry IsChecked=0, matching the cache filter in getDataFromDb.
			urlParams.put("IsChecked", "0");
		}
		if (isShowDialog) {
			showProgressDialog("获取数据中...");
		}
		HttpGet(null, true, DataState.class, methodname, urlParams,
				new MyTextHttpResponseHandler<DataState>(mContext) {

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String response,
							Throwable e) {
						if (style == 1) {
							PageIndex--;
							if (PageIndex < 1) {
								PageIndex = 1;
							}
						}
						msrl_show.ReSetRush(style);
					}

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String response,
							DataState dataState) {
						List<DouDouList> values = null;
						try {
							values = JSON.parseArray(dataState.getDataset(), DouDouList.class);
						} catch (Exception e) {
							// A dataset that cannot be parsed is handled like a network failure,
							// so a load-more page is rolled back and the indicator is reset.
							toOnFailure(statusCode, headers, response, e);
							return;
						}
						if (values != null) {
							int size = values.size();
							Dao<DouDouList, String> dao = null;
							try {
								dao = DataHelper.getHelper(mContext).getDouDouListDao();
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
							if (style == 0) {
								list.clear();
								try {
									// A refresh deletes every cached row for this endpoint and
									// member before the new page is stored, so rows gone from the
									// server do not return from the cache.
									DeleteBuilder<DouDouList, String> deleteBuilder = dao
											.deleteBuilder();
									deleteBuilder.where().eq("methodname", methodname).and()
											.eq("memberid", friendMemberid);
									deleteBuilder.delete();
								} catch (SQLException e) {
									e.printStackTrace();
								}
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
									// An empty load-more page undoes the PageIndex increment from
									// onLoad and marks the end of the list; for example an empty
									// page 4 leaves PageIndex at 3.
									PageIndex--;
									if (PageIndex < 1) {
										PageIndex = 1;
									}
									msrl_show.setEndMore(true);
								}
							}
							// Each returned item is cached under a uid built from the member id,
							// its objectid and the endpoint, for example "A1" and "9" give "A19"
							// followed by methodname. createOrUpdate therefore overwrites an item
							// already cached; the first SQLException stops caching the rest of the
							// page.
							for (int i = 0; i < size; i++) {
								try {
									DouDouList douDouList = values.get(i);
									douDouList.setUid(friendMemberid + douDouList.getObjectid()
											+ methodname);
									douDouList.setMethodname(methodname);
									dao.createOrUpdate(douDouList);
								} catch (SQLException e1) {
									e1.printStackTrace();
									break;
								}
							}
						}
						msrl_show.ReSetRush(style);
					}
				});
	}

	@Override
	public void doComplete(int comType) {
		// Any notification reloads the list, whatever comType is.
		RushList();
	}

	/**
	 * Receives actions posted by the adapter: arg1 1 opens PublishActivity with type 1, 2 opens it
	 * with type 0, and 3 cancels. docur is set before the branch, even for other arg1 values.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			docur = (DouDouList) msg.obj;
			if (msg.arg1 == 1) {// 出让
				Intent intent = new Intent();
				intent.setClass(mContext, PublishActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("info", docur);
				startActivityForResult(intent, requestCode_churang);
				((Activity) mContext).overridePendingTransition(
						R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			} else if (msg.arg1 == 2) {
				Intent intent = new Intent();
				intent.setClass(mContext, PublishActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("info", docur);
				startActivityForResult(intent, requestCode_qiuping);
				((Activity) mContext).overridePendingTransition(
						R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			} else if (msg.arg1 == 3) {// 撤销
				DoCancel();
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
}
