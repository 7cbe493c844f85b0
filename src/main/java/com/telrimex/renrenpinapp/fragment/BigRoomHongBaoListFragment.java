/*
 * Shows a paged list of red-envelope activity records for one category, chosen by TransClass from
 * the arguments and filtered by shop id, or by city code when no shop id is given. Start-up fills
 * the list from the local ORMLite table and then starts a network refresh. A refresh replaces both
 * the list and the matching cached rows, while load-more appends the next page. Every downloaded
 * row is written back to the table under its TransClass. For categories 0 and 1, a background
 * ticker runs while the fragment is resumed and posts doComplete(0) to a shared static listener
 * list about once a second.
 */
package com.telrimex.renrenpinapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.BigRoomHongBaoInfoActivity;
import com.telrimex.renrenpinapp.activity.FangKeActivity;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.adapter.BigRoomHongBaoListAdapter;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onDoCompleteListner;
import com.telrimex.renrenpinapp.model.BigRoomHuoDongList;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Title: hongbao list show
 */
public class BigRoomHongBaoListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, onDoCompleteListner, SwipeRefreshLayout.OnRefreshListener,
		MySwipeRefreshLayout.OnLoadListener {

	private MySwipeRefreshLayout msrl_show;
	private ListView lv_show;
	/**
	 * Category index, one of the HONGBAO_* values. It is also sent to the server and used as the
	 * TransClass column value when reading and writing cached rows.
	 */
	private int TransClass = 0;
	private BigRoomHongBaoListAdapter adapter;
	private ArrayList<BigRoomHuoDongList> list;
	private String ShopId;
	/**
	 * 0 means refresh (replace the list), 1 means load more (append). getDataFromNet captures it
	 * for each request.
	 */
	private int style = 0;

	private String QueryPageSize = "10";
	/**
	 * Page number, starting at 1. A failed or empty load-more steps it back, and it never goes
	 * below 1.
	 */
	private int PageIndex = 1;

	// 红包跳转参数
	public static final String HONGBAO_INDEX = "index";
	public static final String HONGBAO_SHOPID = "shopid";
	public final static int HONGBAO_QIANG_INDEX = 0;
	public final static int HONGBAO_YUGAO_INDEX = 1;
	public final static int HONGBAO_JIESHU_INDEX = 2;

	private Handler handler;
	/**
	 * run and thread together control the ticker. Its loop keeps going only while run is true and
	 * thread still refers to that loop's own thread.
	 */
	private boolean run = false;

	private Thread thread;
	/**
	 * Static and shared by every instance. The category 0 ticker iterates qiangListners and the
	 * category 1 ticker iterates yugaoListners, both from the background thread.
	 */
	public static ArrayList<onDoCompleteListner> qiangListners = new ArrayList<onDoCompleteListner>();
	public static ArrayList<onDoCompleteListner> yugaoListners = new ArrayList<onDoCompleteListner>();

	// 新增红包数量更新接口
	public static onDoCompleteListner qiangListner;

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container) {
		// Without arguments, TransClass stays 0 and ShopId stays null, so the city filter is used.
		if (bundle != null) {
			TransClass = bundle.getInt(HONGBAO_INDEX);
			ShopId = bundle.getString(HONGBAO_SHOPID);
			// A missing shop id becomes empty, which makes every query and delete filter on city
			// code instead.
			if (ShopId == null) {
				ShopId = "";
			}
		}
		mView = inflater.inflate(R.layout.fragment_my_doudou_list, container,
				false);
	}

	@Override
	protected void IniView() {
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		// refresh init
		msrl_show.setFooterView(mContext, lv_show);
		MyEmptyView mev_empty = (MyEmptyView) mView
				.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_hongbao);
		if (TransClass == HONGBAO_QIANG_INDEX) {
			mev_empty.setShowText(R.string.empty_text_hongbao1);
		} else if (TransClass == HONGBAO_YUGAO_INDEX) {
			mev_empty.setShowText(R.string.empty_text_hongbao2);
		} else if (TransClass == HONGBAO_JIESHU_INDEX) {
			mev_empty.setShowText(R.string.empty_text_hongbao3);
		}
		lv_show.setEmptyView(mev_empty);
	}

	@Override
	protected void IniLister() {

		// A static field means only the most recently initialised category 0 fragment is reachable
		// through it. onDestroy clears it.
		if (TransClass == HONGBAO_QIANG_INDEX) {
			qiangListner = this;
		}

		// Preview rows (category 1) get no click handling.
		if (TransClass != HONGBAO_YUGAO_INDEX) {
			lv_show.setOnItemClickListener(this);
		}
		msrl_show.setOnRefreshListener(this);
		msrl_show.setOnLoadListener(this);
	}

	@Override
	protected void IniData() {
		isTopView = true;
		handler = new Handler();
		// The city is remembered here so onResume can tell when it has changed.
		curCityCode = Define.cityCode;// 获取当前的城市编码
		list = new ArrayList<BigRoomHuoDongList>();
		// init::get data from db
		getDataFromDb();
		adapter = new BigRoomHongBaoListAdapter(mContext, list, TransClass);
		lv_show.setAdapter(adapter);
		// init:: rush
		msrl_show.post(new Runnable() {
			@Override
			public void run() {
				msrl_show.setRefreshing(true);
				onRefresh();
			}
		});
	}

	/**
	 * 从本地读取数据
	 */
	private void getDataFromDb() {
		ArrayList<BigRoomHuoDongList> values = null;
		try {
			Dao<BigRoomHuoDongList, String> dao = DataHelper
					.getHelper(mContext).getHuodongListDao();
			Where<BigRoomHuoDongList, String> where = dao.queryBuilder()
					.where();
			where.eq("TransClass", TransClass);
			if (!TextUtils.isEmpty(ShopId)) {
				where.and().eq("shopid", ShopId);
			} else {
				where.and().eq("citycode", curCityCode);
			}
			values = (ArrayList<BigRoomHuoDongList>) where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// On an SQL error, values stays null and the list is left as it was.
		if (values != null && list != null) {
			list.addAll(values);
		}
	}

	@Override
	public void onPause() {
		if (TransClass == HONGBAO_QIANG_INDEX
				|| TransClass == HONGBAO_YUGAO_INDEX) {
			// Clearing run ends the ticker loop after its current sleep. onResume starts a new
			// thread, which also ends this one.
			run = false;
			thread = null;
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// check city
		if (isTopView && !(curCityCode == null || curCityCode.equals(Define.cityCode))) {
			curCityCode = Define.cityCode;// 获取当前的城市编码
			RushList();
		}
		if (TransClass == HONGBAO_QIANG_INDEX
				|| TransClass == HONGBAO_YUGAO_INDEX) {
			run = true;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Nulling thread in onPause, or replacing it on the next onResume, stops an
					// older loop at its next check.
					while (run && thread == Thread.currentThread()) {
						ArrayList<onDoCompleteListner> listners = null;
						if (TransClass == HONGBAO_QIANG_INDEX) {
							listners = qiangListners;
						} else if (TransClass == HONGBAO_YUGAO_INDEX) {
							listners = yugaoListners;
						}
						int size = listners.size();
						for (int i = 0; i < size; i++) {
							final onDoCompleteListner listner = listners
									.get(i);
							// The handler was created in IniData, so each doComplete runs on that
							// thread rather than on the ticker thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									listner.doComplete(0);
								}
							});
						}
						try {
							// This gives roughly one tick per second, so after a pause the loop
							// may run for up to one more sleep.
							Thread.sleep(999L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
		}
		super.onResume();
	}

	private void RushList() {
		// While the spinner is showing, further calls are ignored. Otherwise the spinner is shown
		// and the refresh starts 1000 ms later, so bursts of calls collapse into one request.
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
	public void onDestroy() {
		Define.clearCacheListner.remove(this);
		run = false;
		thread = null;
		if (TransClass == HONGBAO_QIANG_INDEX) {
			qiangListner = null;
		}
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing the fragment again always refreshes with the current city, unlike onResume,
		// which refreshes only when the city changed.
		if (!hidden) {
			curCityCode = Define.cityCode;// 获取当前的城市编码
			RushList();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 and clears the end-of-list flag so load-more works again.
		PageIndex = 1;
		style = 0;
		msrl_show.setEndMore(false);
		getDataFromNet();
	}

	@Override
	public void onLoad() {
		// The page is advanced before the request and restored if the request fails or returns
		// nothing.
		PageIndex++;
		style = 1;
		getDataFromNet();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (Define.isLogined) {
			// Any position outside the list is ignored.
			if (position < 0 || position >= list.size()) {
				return;
			}
			if (TransClass == HONGBAO_QIANG_INDEX
					|| TransClass == HONGBAO_YUGAO_INDEX) {
				Intent intent = new Intent();
				intent.setClass(mContext, BigRoomHongBaoInfoActivity.class);
				intent.putExtra(HONGBAO_INDEX, TransClass);
				intent.putExtra("info", list.get(position));
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			} else if (TransClass == HONGBAO_JIESHU_INDEX) {
				Intent intent = new Intent();
				intent.setClass(mContext, FangKeActivity.class);
				// Ended items open a visitor screen for the item's main id instead of the detail
				// screen.
				intent.putExtra("memberid", list.get(position).getMainid());
				intent.putExtra("show_type", "luck_pinyou");
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			}
		} else {
			// Users who are not logged in are sent to login, whatever the row they tapped.
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
		}
	}

	@SuppressWarnings("unchecked")
	private void getDataFromNet() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("ShopId", ShopId);
		urlParams.put("TransClass", String.valueOf(TransClass));
		urlParams.put("QueryPageSize", QueryPageSize);
		urlParams.put("PageIndex", String.valueOf(PageIndex));
		// the reply is handled as the request was made, refresh or load
		final int curStyle = style;
		HttpGet(null, true, DataState.class, NetMethodName.MEMBER_GETPROMOTIONLIST, urlParams, new MyTextHttpResponseHandler<DataState>(mContext) {

			@Override
			protected void toOnFailure(int statusCode, Header[] headers,
                                       String rawJsonResponse, Throwable throwable) {
				// Undoes the page advance for a failed load-more, for example 3 back to 2.
				if (curStyle == 1) {
					PageIndex--;
					if (PageIndex < 1) {
						PageIndex = 1;
					}
				}
				msrl_show.ReSetRush(curStyle);
			}

			@Override
			protected void toOnSuccess(int statusCode, Header[] headers,
                                       String rawJsonResponse, DataState data) {
				List<BigRoomHuoDongList> values = null;
				try {
					// Any parse error leaves values null, so the list and the cache are untouched
					// and only the indicator is reset.
					values = JSON.parseArray(data.getDataset(),
							BigRoomHuoDongList.class);
				} catch (Exception e) {
				}
				if (values != null) {
					int size = values.size();
					Dao<BigRoomHuoDongList, String> dao = null;
					try {
						dao = DataHelper.getHelper(mContext)
								.getHuodongListDao();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// A refresh deletes the cached rows for this category and filter, then shows
					// only the new first page. An empty page leaves the list empty, so the empty
					// view appears.
					if (curStyle == 0) {
						list.clear();
						// delete data
						try {
							DeleteBuilder<BigRoomHuoDongList, String> deleteBuilder=dao.deleteBuilder();
							Where<BigRoomHuoDongList, String> where=deleteBuilder.where();
							where.eq("TransClass", TransClass);
							if (!TextUtils.isEmpty(ShopId)) {
								where.and().eq("shopid", ShopId);
							} else {
								where.and().eq("citycode", curCityCode);
							}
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
					} else if (curStyle == 1) {
						if (size > 0) {
							list.addAll(values);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty load-more page means the end was reached. The page steps
							// back (for example 4 to 3) and setEndMore stops further loads.
							PageIndex--;
							if (PageIndex < 1) {
								PageIndex = 1;
							}
							msrl_show.setEndMore(true);
						}
					}
					// add data
					for (int i = 0; i < size; i++) {
						try {
							BigRoomHuoDongList item = values.get(i);
							item.setTransClass(TransClass);
							dao.createOrUpdate(item);
						} catch (SQLException e) {
							e.printStackTrace();
							break;
						}
					}
				}
				msrl_show.ReSetRush(curStyle);
			}

		});
	}

	@Override
	public void doComplete(int comType) {
		// Any outside trigger goes through RushList, so it is dropped while a refresh is already
		// showing.
		RushList();
	}

}
