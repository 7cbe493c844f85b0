/*
 * Shows a city list for the user to pick from and returns the chosen city to the caller. Cities
 * are read from a local ORMLite table, and the GPS city from Define is always inserted at index 0.
 * If the table is empty or unreadable, a refresh starts on its own. A refresh sends the stored
 * check value to the server. Only when the reply sets needupdate to "1" are the table, the stored
 * check value and the list replaced.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.SelecteCityAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.CityList;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.pinnedheaderlist.StickyListHeadersListView;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 选择城市
 */

public class SelectCtiyActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Intent extra key under which the chosen CityList is returned.
	 */
	public final static String CITY = "City";

	private TitleView viewTitle;

	private MySwipeRefreshLayout msrl_show;
	private StickyListHeadersListView lv_show;

	/**
	 * After RushCityView, index 0 holds Define.cityGps and the stored or fetched cities follow it.
	 * Before that, the list is empty, which onRefresh treats as having no cached data.
	 */
	private List<CityList> list;
	private SelecteCityAdapter adapter;

	@Override
	protected Object getContentViewId() {
		return R.layout.biz_plugin_weather_select_city;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.city_selete);

		lv_show = (StickyListHeadersListView) findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_friend);
		mev_empty.setShowText(R.string.empty_text_selecte_city);
		lv_show.setEmptyView(mev_empty);
		lv_show.setAreHeadersSticky(true);
	}

	@Override
	protected void IniLister() {
		msrl_show.setOnRefreshListener(this);
		viewTitle.setListner(new onTitleListner() {
			@Override
			public void RightClick() {

			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
		lv_show.setOnItemClickListener(this);
	}

	@Override
	protected void IniData() {
		list = new ArrayList<CityList>();

		// A SQLException is only logged, so value stays null and the screen behaves as if the
		// table were empty.
		List<CityList> value = null;
		try {
			Dao<CityList, String> cityListDao = DataHelper.getHelper(this)
					.getCityLisDao();
			value = cityListDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (value != null && value.size() > 0) {
			RushCityView(value);
		} else {
			// Posted so the spinner and the first request start from the view's message queue
			// after IniData returns; setRefreshing(true) makes the automatic load look like a
			// pull.
			msrl_show.post(new Runnable() {
				@Override
				public void run() {
					msrl_show.setRefreshing(true);
					onRefresh();
				}
			});
		}
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	/**
	 * Copies the given cities into list, prepends the GPS city and attaches a new adapter. The
	 * cast holds because IniData creates list as an ArrayList.
	 */
	private void RushCityView(List<CityList> values) {
		list.clear();
		list.addAll(values);
		// Every stored city shifts down by one, which is why onItemClick skips position 0.
		list.add(0, Define.cityGps);
		adapter = new SelecteCityAdapter(SelectCtiyActivity.this,
				(ArrayList<CityList>) list);
		lv_show.setAdapter(adapter);
	}

	/**
	 * Hands the city back with RESULT_OK and closes this screen.
	 */
	private void returnCity(CityList city) {
		Intent intent = new Intent();
		intent.putExtra(CITY, city);
		setResult(RESULT_OK, intent);
		thisFinish();
	}

	private void getCityList(String CheckDataCity) {
		HashMap<String, String> params = new HashMap<>();
		params.put("CheckDataCity", CheckDataCity);
		HttpGet(null, false, DataState.class, NetMethodName.BASS_CITYLIST,
				params, new MyTextHttpResponseHandler<DataState>(this) {
					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String responseString, DataState data) {
						// The spinner stops on every success, including replies that need no
						// update.
						msrl_show.setRefreshing(false);
						// With any other needupdate value, the table, the saved check value and
						// the list stay as they were.
						if ("1".equals(data.getNeedupdate())) {
							List<CityList> value = null;
							try {
								value = JSON.parseArray(data.getDataset(),
										CityList.class);
							} catch (Exception e) {
							}
							if (value != null) {
								int size = value.size();
								Dao<CityList, String> dao;
								try {
									dao = DataHelper.getHelper(
											SelectCtiyActivity.this)
											.getCityLisDao();
									// Every row is deleted first so cities missing from the new
									// set do not remain. A SQLException is only logged, and the
									// parsed list is still shown and saved below.
									DeleteBuilder<CityList, String> deleteBuilder = dao
											.deleteBuilder();
									deleteBuilder.delete();
									for (int i = 0; i < size; i++) {
										dao.createOrUpdate(value.get(i));
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}

								SharedPreferences preferences = getSharedPreferences(
										"TelrimexRenrenpin",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences
										.edit();
								// Stored under the key that onRefresh reads, so the next refresh
								// sends this value back to the server.
								editor.putString(
										"CheckDataCity_Flag",
										data.getCheckdata());
								editor.commit();
								RushCityView(value);
							}
						}
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						msrl_show.setRefreshing(false);
					}
				});
	}

	@Override
	public void onRefresh() {
		SharedPreferences preferences = getSharedPreferences(
				"TelrimexRenrenpin", Context.MODE_PRIVATE);
		// The value saved by the last update, or an empty string if there was none. With no
		// cities stored it is dropped, so the server sends the whole list again.
		String CheckDataCity = list.isEmpty() ? "" : preferences.getString(
				"CheckDataCity_Flag", "");
		getCityList(CheckDataCity);
	}

	@Override
	public void LoginChanged(int type) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the GPS city, and tapping it does nothing.
		if (position == 0)
			return;
		// Guards against positions outside list before returning the city.
		if (position >= 0 && position < list.size())
			returnCity(list.get(position));
	}

}
