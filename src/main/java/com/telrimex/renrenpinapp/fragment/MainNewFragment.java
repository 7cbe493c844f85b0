/*
 * Shows a paged list of nearby members fetched from the server, filtered by sex and age from a
 * side drawer, with swipe-to-refresh and load-more. On creation the list is filled from cached
 * database rows. A refresh first gets a GPS fix if the last one is more than five minutes old;
 * DoGpsComple then triggers the fetch. Any request reads the shared fields Sex, AgeMin, AgeMax,
 * PageIndex and style at send time. Refresh results replace the cached rows and load-more results
 * add to them. The fragment registers itself in global listener lists and static hooks, and
 * onDestroy removes it again.
 */
package com.telrimex.renrenpinapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.RenrenpinApplication;
import com.telrimex.renrenpinapp.activity.FriendActivity;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.adapter.MainNewMenuExpandableAdapter;
import com.telrimex.renrenpinapp.adapter.MainNewlListAdapter;
import com.telrimex.renrenpinapp.adapter.MainNewlMenuSexListAdapter;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.ListViewForScrollView;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onClearCacheCompleteListner;
import com.telrimex.renrenpinapp.lister.onDoGpsCompleteListner;
import com.telrimex.renrenpinapp.lister.onLoginChangedListener;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.model.LocationErrorCode;
import com.telrimex.renrenpinapp.model.MainNewMenuSexList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MainNewFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener, onLoginChangedListener,
		onClearCacheCompleteListner, onDoGpsCompleteListner,
		SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {
	/**
	 * minAges and maxAges are indexed by the age child position, in step with mChildStrings; an
	 * empty string means no bound, so position 0 sends both empty and position 2 sends AgeMin
	 * "18", AgeMax "22".
	 */
	private static String[] minAges = { "", "0", "18", "23", "27", "36" };
	private static String[] maxAges = { "", "17", "22", "26", "35", "" };
	private static String[] mChildStrings = { "不限", "18岁以下", "18-22", "23-26",
			"27-35", "35岁以上" };
	private static String[] mGroupStrings = { "年龄" };

	private ListViewForScrollView lv_sex;
	private ListView lv_show;
	private MainNewlListAdapter adapter;
	private MainNewlMenuSexListAdapter adapter_menu;
	private MySwipeRefreshLayout msrl_show;
	private ArrayList<FansList> list;
	private ArrayList<MainNewMenuSexList> list_menu;

	/**
	 * Set before every getDataFromNet call: 0 for a fresh first page, 1 for appending the next
	 * page; the response handler captures it.
	 */
	private int style = 0;
	private String QueryPageSize = "10";
	/**
	 * Page number sent with the next request; onLoad increments it optimistically and the handler
	 * steps it back when the load fails or returns nothing.
	 */
	private int PageIndex = 1;

	private DrawerLayout mDrawerLayout;
	private boolean isDirection_right = false;
	private View il;
	private ExpandableListView exlv_high;
	private MainNewMenuExpandableAdapter mAdapter;

	public static onMainTitleListner listner;

	public static onDoGpsCompleteListner onDoComPleteListnerGps;

	private String Sex = "", AgeMin = "", AgeMax = "";
	private ArrayList<String> groupData = new ArrayList<String>();
	private ArrayList<ArrayList<String>> childData = new ArrayList<ArrayList<String>>();
	/**
	 * Selected child position per menu group, sized 2; onChildClick writes it and the expandable
	 * adapter is notified to redraw the selection.
	 */
	private int[] menuMoreSelecte;
	private LocationClient mLocationClient;
	/**
	 * Set only by onRefresh and cleared when the list request finishes either way, so DoGpsComple
	 * uploads coordinates only for a user-started refresh.
	 */
	private boolean isNeedUpdateUserGpsInfo = false;
	/**
	 * Parallel arrays for the three sex menu rows; row 0 has no icon (picture 0, showPicture
	 * false).
	 */
	private static boolean[] sexs_showpic = { false, true, true };
	private static String[] sexs_name = { "全部", "女", "男" };
	private static int[] sexs_pic = { 0, R.drawable.ic_sex2, R.drawable.ic_sex1 };

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	protected void IniView() {
		mLocationClient = ((RenrenpinApplication) getActivity()
				.getApplication()).mLocationClient;
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		msrl_show.setFooterView(mContext, lv_show);

		MyEmptyView mev_empty = (MyEmptyView) mView
				.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_search_friend);
		mev_empty.setShowText(R.string.empty_text_new);
		// The empty view appears whenever the list adapter has no rows, including before any data
		// arrives.
		lv_show.setEmptyView(mev_empty);

		mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);
		il = mView.findViewById(R.id.il);

		lv_sex = (ListViewForScrollView) il.findViewById(R.id.lv_sex);
		exlv_high = (ExpandableListView) il.findViewById(R.id.exlv_high);
	}

	@Override
	protected void IniLister() {
		// These registrations are undone in onDestroy; onDoComPleteListnerGps is the static hook
		// through which location results reach DoGpsComple.
		Define.clearCacheListner.add(this);
		onDoComPleteListnerGps = this;
		Define.listLoginListner.add(this);

		lv_sex.setOnItemClickListener(this);
		lv_show.setOnItemClickListener(this);

		msrl_show.setOnRefreshListener(this);
		msrl_show.setOnLoadListener(this);

		exlv_high.setOnChildClickListener(this);
		mDrawerLayout.setDrawerListener(new DrawerLayoutStateListener());
		// Static hook for the title bar; RightClick toggles the drawer using isDirection_right,
		// which DrawerLayoutStateListener keeps in step with the real drawer state.
		listner = new onMainTitleListner() {

			@Override
			public void RightTextViewClick() {
			}

			@Override
			public void RightClick() {
				if (!isDirection_right) {
					mDrawerLayout.openDrawer(il);
				} else if (isDirection_right) {
					mDrawerLayout.closeDrawer(il);
				}
			}

			@Override
			public void LeftTextViewClick() {
			}

			@Override
			public void LeftClick() {
			}
		};
	}

	@Override
	protected void IniData() {

		// The list and its adapter must exist before getDataFromDB, which adds into list and
		// notifies adapter.
		list = new ArrayList<FansList>();
		adapter = new MainNewlListAdapter(mContext, list);
		lv_show.setAdapter(adapter);
		list_menu = new ArrayList<MainNewMenuSexList>();

		for (int i = 0; i < sexs_name.length; i++) {
			MainNewMenuSexList item = new MainNewMenuSexList();
			item.setName(sexs_name[i]);
			item.setPictrue(sexs_pic[i]);
			item.setShowPicture(sexs_showpic[i]);
			list_menu.add(item);
		}

		adapter_menu = new MainNewlMenuSexListAdapter(mContext, list_menu);
		adapter_menu.setSelectedIndex(0);
		lv_sex.setAdapter(adapter_menu);

		int index = 0;

		// Only the first group (index 0, age) gets child rows; any later group would get an empty
		// child list.
		for (String group : mGroupStrings) {
			groupData.add(group);

			ArrayList<String> itemList = new ArrayList<String>();

			if (index == 0)
				for (String string : mChildStrings) {
					itemList.add(string);
				}

			childData.add(itemList);
			index++;
		}

		mAdapter = new MainNewMenuExpandableAdapter(mContext, groupData,
				childData);
		menuMoreSelecte = new int[2];
		mAdapter.setMenuMoreSelecte(menuMoreSelecte);
		exlv_high.setAdapter(mAdapter);

		getDataFromDB();
	}

	/**
	 * Loads cached rows with fromType "0", nearest first by ascending distance; on a database
	 * error the list stays as it was.
	 */
	private void getDataFromDB() {

		ArrayList<FansList> value = null;

		try {

			QueryBuilder<FansList, String> queryBuilder = DataHelper
					.getHelper(mContext).getFansListDao().queryBuilder();
			Where<FansList, String> where = queryBuilder.where();
			where.eq("fromType", "0");
			queryBuilder.orderBy("distance", true);
			value = (ArrayList<FansList>) where.query();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}

		if (value != null) {
			list.addAll(value);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads when the fragment becomes visible and isNeedRush(600000), a 600000 ms (ten
		// minute) threshold, reports the data as stale.
		if (!hidden && msrl_show.isNeedRush(600000)) {
			RushList();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		Define.clearCacheListner.remove(this);
		Define.listLoginListner.remove(this);
		onDoComPleteListnerGps = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent == lv_show) {
			// Opening a member profile requires login; the bounds check ignores clicks whose
			// position falls outside the loaded rows.
			if (!Define.isLogined) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext)
						.overridePendingTransition(
								R.anim.activity_start_enter_animation,
								R.anim.activity_start_exit_animation);
			} else {
				if (position >= 0 && position < list.size()) {
					Intent intent = new Intent();
					intent.setClass(mContext, FriendActivity.class);
					intent.putExtra("Friend_Memberid", list.get(position)
							.getFriendid());
					mContext.startActivity(intent);
					((Activity) mContext)
							.overridePendingTransition(
									R.anim.activity_start_enter_animation,
									R.anim.activity_start_exit_animation);
				}
			}
		} else if (parent == lv_sex) {

			adapter_menu.setSelectedIndex(position);
			adapter_menu.notifyDataSetChanged();

			style = 0;
			PageIndex = 1;
			// Menu row 0 means no sex filter; row 1 sends "0" and row 2 sends "1".
			Sex = position == 0 ? "" : String.valueOf(position - 1);
			PageIndex = 1;
			style = 0;
			getDataFromNet(true);
		}
	}

	/**
	 * Builds the request from the current filter, location and page fields; a dialog is shown only
	 * for filter changes, not for refresh or load-more.
	 */
	private void getDataFromNet(boolean isShowDialog) {

		String Method = NetMethodName.MEMBER_GETNEWMEMBERLIST;
		final HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Sex", Sex);
		urlParams.put("latitude", String.valueOf(Define.latitude));
		urlParams.put("longitude", String.valueOf(Define.longitude));
		urlParams.put("AgeMin", AgeMin);
		urlParams.put("AgeMax", AgeMax);
		urlParams.put("QueryPageSize", QueryPageSize);
		urlParams.put("PageIndex", String.valueOf(PageIndex));
		final HashMap<String, String> dataParams = new HashMap<String, String>();
		if (isShowDialog)
			showProgressDialog("获取数据中...");
		final int curStyle = style;

		HttpPost(
				null,
				true,
				DataState.class,
				Method,
				urlParams,
				dataParams,
				new MyTextHttpResponseHandler<DataState>(mContext) {

					// style 0 is a refresh that replaces the list, and style 1 is a load-more that
					// appends a page. curStyle keeps the value it had when the request was made.
					@Override
					protected void toOnFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						isNeedUpdateUserGpsInfo = false;
						if (curStyle == 1) {
							// A failed load-more steps the page back, never below 1, so retrying
							// asks for the same page: PageIndex 3 becomes 2.
							PageIndex = PageIndex - 1 < 1 ? 1 : PageIndex - 1;
						}
						msrl_show.ReSetRush(curStyle);
					}

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String responseString, DataState data) {
						isNeedUpdateUserGpsInfo = false;
						List<FansList> values = null;
						try {
							values = JSON.parseArray(data.getDataset(),
									FansList.class);
						} catch (Exception e) {
							// Parse errors go through the failure path and return at once, so
							// ReSetRush runs exactly once per response.
							toOnFailure(statusCode, headers, responseString, e);
							return;
						}
						if (values != null) {
							int size = values.size();
							Dao<FansList, String> dao = null;
							try {
								dao = DataHelper.getHelper(mContext)
										.getFansListDao();
							} catch (java.sql.SQLException e1) {
								e1.printStackTrace();
							}
							// A refresh drops both the visible rows and the cached fromType "0"
							// rows, so the cache then holds only pages loaded since the latest
							// refresh.
							if (curStyle == 0) {
								list.clear();
								// 清除数据库中旧的缓存数据
								try {
									DeleteBuilder<FansList, String> deleteBuilder = dao
											.deleteBuilder();
									deleteBuilder.where().eq("fromType", "0");
									deleteBuilder.delete();
								} catch (java.sql.SQLException e) {
									e.printStackTrace();
								}
								if (size > 0)
									list.addAll(values);
								if (adapter != null)
									adapter.notifyDataSetChanged();
							} else if (curStyle == 1) {
								if (size > 0) {
									list.addAll(values);
									if (adapter != null)
										adapter.notifyDataSetChanged();
								} else {
									// An empty load-more page undoes the increment and marks the
									// end of the list; onRefresh clears that mark again.
									PageIndex = PageIndex - 1 < 1 ? 1
											: PageIndex - 1;
									msrl_show.setEndMore(true);
								}
							}

							// Each row is rekeyed before caching: the server's memberid becomes
							// friendid, memberid becomes the current user, and uid joins the two
							// with "0", so current user "12" and member "34" give "12340". A
							// database error stops caching the remaining rows, but they still stay
							// on screen.
							final String fromType = "0";
							for (int i = 0; i < size; i++) {
								try {
									FansList item = values.get(i);
									String friendid = item.getMemberid();
									String memberid = Define
											.getCurMemberId(mContext);
									item.setFromType(fromType);
									item.setFriendid(friendid);
									item.setMemberid(memberid);
									item.setUid(memberid + friendid + fromType);
									dao.createOrUpdate(item);
								} catch (java.sql.SQLException e) {
									e.printStackTrace();
									break;
								}
							}
						}

						// Runs for empty data too, and unparsable data stops it in toOnFailure, so
						// the refresh or load indicator always stops.
						msrl_show.ReSetRush(curStyle);
					}
				});
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Only group 0 changes the age bounds; any filter change restarts at page 1 with a fresh
		// list.
		if (groupPosition == 0) {
			AgeMin = minAges[childPosition];
			AgeMax = maxAges[childPosition];
		}
		menuMoreSelecte[groupPosition] = childPosition;
		mAdapter.notifyDataSetChanged();
		PageIndex = 1;
		style = 0;
		getDataFromNet(true);
		return false;
	}

	// 开启加载数据
	private void RushList() {

		// Does nothing while a refresh is already running; otherwise it shows the spinner and
		// calls onRefresh after 1000 ms.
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
	public void LoginChanged(int type) {
		RushList();
	}

	@Override
	public void ClearCacheComplete() {
		// Resets the refresh layout's last-refresh time after the cache is cleared.
		msrl_show.resetLastRushTime();
	}

	/**
	 * Uploads coordinates only for a successful fix, a logged-in user, a pending refresh and no
	 * login in progress; the upload sends Define.latitude and longitude rather than reading the
	 * location object. The client is stopped every time, and the list is fetched unless a login is
	 * under way.
	 */
	@Override
	public void DoGpsComple(BDLocation location) {
		if(location != null){
			LocationErrorCode item = Define.getErrorString(location.getLocType());
			if (item.isOk() && Define.isLogined && isNeedUpdateUserGpsInfo
					&& !Define.isLogining)
				updateGpsInfo(String.valueOf(Define.latitude),
						String.valueOf(Define.longitude));
		}
		mLocationClient.stop();
		if (!Define.isLogining)
			getDataFromNet(false);
	}

	/**
	 * Sends the coordinates in the body parameters rather than the URL; both outcomes are ignored.
	 */
	private void updateGpsInfo(String latitude, String longitude) {

		String Method = NetMethodName.MEMBER_CHANGEINFO;
		final HashMap<String, String> urlParams = new HashMap<String, String>();
		final HashMap<String, String> dataParams = new HashMap<String, String>();

		dataParams.put("latitude", latitude);
		dataParams.put("longitude", longitude);

		HttpPost(
				null,
				true,
				DataState.class,
				Method,
				urlParams,
				dataParams,
				new MyTextHttpResponseHandler<DataState>(mContext) {

					@Override
					protected void toOnFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
					}

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String responseString, DataState data) {
					}
				});
	}

	/**
	 * Tracks whether the drawer is open so the title bar's right button can toggle it.
	 */
	private class DrawerLayoutStateListener extends DrawerLayout.SimpleDrawerListener {

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			isDirection_right = true;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			isDirection_right = false;
		}

	}

	@Override
	public void onRefresh() {
		PageIndex = 1;
		style = 0;
		msrl_show.setEndMore(false);
		isNeedUpdateUserGpsInfo = true;
		long curRushTime = System.currentTimeMillis();
		// 300000 ms is five minutes: a last fix older than that starts the location client, and
		// the fetch then happens in DoGpsComple. A newer fix fetches straight away with the stored
		// coordinates.
		if (curRushTime - Define.lastRushGpsTime > 300000) {
			mLocationClient.start();
		} else {
			getDataFromNet(false);
		}
	}

	@Override
	public void onLoad() {
		// Advances the page before the request; the handler rolls it back on failure or an empty
		// page.
		PageIndex++;
		style = 1;
		getDataFromNet(false);
	}

}
