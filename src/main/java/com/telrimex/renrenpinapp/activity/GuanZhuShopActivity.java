/*
 * Lists the shops followed by the member named in the MEMBERID extra, under sticky headers with a
 * total-count footer. Stored rows for that member with isfollowed 1 are shown first, ordered by
 * firstletter, and a network fetch then starts at once and again on each pull-to-refresh. Both
 * paths go through AddData, which replaces list, writes each shop back to the local table and
 * builds a new adapter. Tapping a row opens ShopActivity for that shop.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.GuanZhuShopAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.MainShopList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.pinnedheaderlist.StickyListHeadersListView;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class GuanZhuShopActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{

	private StickyListHeadersListView lv_show;
	private MySwipeRefreshLayout msrl_show;
	private TitleView view_Title;

	private ArrayList<MainShopList> list;
	private GuanZhuShopAdapter adapter;

	public static final String MEMBERID = "memberid";
	/**
	 * Null when started without the extra; it is then passed as-is to the query and the request.
	 */
	private String memberid;
	
	@Override
	protected Object getContentViewId() {
		Intent intent = getIntent();
		if (intent!=null) {
			memberid = intent.getStringExtra(MEMBERID);
		}
		return R.layout.biz_plugin_weather_select_city;
	}

	@Override
	protected void IniView() {

		view_Title = (TitleView) findViewById(R.id.viewTitle);
		view_Title.setTitle(R.string.guanzhushanghu);

		lv_show = (StickyListHeadersListView) findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		
		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_guanzhu);
		
		// Viewing one's own follows picks one empty text; any other memberid picks the friend
		// text.
		if (Define.getCurMemberId(this).equals(memberid)) {
			mev_empty.setShowText(R.string.empty_text_guanzhu);
		}else {
			mev_empty.setShowText(R.string.empty_text_friend_guanzhu);
		}
		
		lv_show.setEmptyView(mev_empty);
		
		lv_show.AddEndAllNumFooter();
		lv_show.setAreHeadersSticky(true);
	}

	@Override
	protected void IniLister() {

		msrl_show.setOnRefreshListener(this);
		view_Title.setListner(new onTitleListner() {

			@Override
			public void RightClick() {}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
		
		lv_show.setOnItemClickListener(this);

	}

	@Override
	protected void IniData() {

		list = new ArrayList<>();

		getDataFromDB();

		// setRefreshing(true) only shows the spinner and does not fire the listener, so onRefresh
		// is called directly to start the fetch.
		msrl_show.post(new Runnable() {

			@Override
			public void run() {
				msrl_show.setRefreshing(true);
				onRefresh();
			}
		});
	}
	
	private void getDataFromDB() {

		ArrayList<MainShopList> value = null;
		
		try {
			Dao<MainShopList, String> dao = DataHelper.getHelper(this).getMainShopListDao();
			QueryBuilder<MainShopList, String> queryBuilder = dao.queryBuilder();
			// Both conditions are joined with and: only rows of this memberid that are marked
			// followed.
			Where<MainShopList, String> where = queryBuilder.where();
			where.and(where.eq("memberid", memberid),where.eq("isfollowed", 1));
			queryBuilder.orderBy("firstletter",true);
			value = (ArrayList<MainShopList>) queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// A failed query leaves the list empty until the network fetch fills it.
		if (value != null) {
			AddData(value);
		}
	}

	@Override
	protected void thisFinish() {
		
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}

	private void getDataFromNet() {

		HashMap<String, String> urlParams = new HashMap<>();

		urlParams.put("Longitude", String.valueOf(Define.longitude));
		urlParams.put("Latitude", String.valueOf(Define.latitude));
		urlParams.put("memberid", memberid);

		HttpGet(null, true, DataState.class,
				NetMethodName.MEMBER_GETPLUSCOMPANYLIST, urlParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						// On failure only the spinner stops; the rows already shown from the
						// database stay.
						msrl_show.setRefreshing(false);
					}

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String responseString, DataState dataState) {

						msrl_show.setRefreshing(false);

						List<MainShopList> values = null;

						try {

							// A parse error is swallowed and values stays null, so the shown list
							// is kept; an empty JSON array still replaces it with nothing.
							values = JSON.parseArray(dataState.getDataset(),MainShopList.class);
						} catch (Exception e) {
						}

						if (values != null) {
							AddData(values);
						}
					}
				});
	}
	
	/**
	 * values must not be list itself, since list is cleared first; both callers pass a separately
	 * built list.
	 */
	private void AddData(List<MainShopList> values) {
		
		list.clear();
		list.addAll(values);
		
		final int size = list.size();
		
		// A database error stops the writes partway, but the adapter is still rebuilt with the
		// full list.
		try {
			Dao<MainShopList, String> dao = DataHelper.getHelper(this).getMainShopListDao();
			for (int i = 0; i < size; i++) {
				
				MainShopList cur = list.get(i);
				String shopid = cur.getShopid();
				// The key is memberid followed by shopid: memberid m1 and shopid s9 give uid m1s9,
				// so createOrUpdate overwrites that member's earlier row for the same shop.
				cur.setUid(memberid+shopid);
				cur.setMemberid(memberid);
				cur.setIsfollowed(1);
				
				dao.createOrUpdate(cur);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		adapter = new GuanZhuShopAdapter(this, list);
		lv_show.setAdapter(adapter);
		
		// For 3 shops the footer reads 总共有3个商户.
		lv_show.ShowEndAllNumFooter(String.format("总共有%s个商户", list.size()));
	}

	@Override
	public void onRefresh() {
		getDataFromNet();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Any position outside list is ignored.
		if (position >= 0 && position < list.size()) {
			
			MainShopList cur = list.get(position);
			
			Intent intent = new Intent(this,ShopActivity.class);
			intent.putExtra("shopid", cur.getShopid());
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_enter_animation,R.anim.activity_start_exit_animation);
		}
		
	}
}
