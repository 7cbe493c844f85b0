/*
 * Lists the member's bill entries, first from the local ORMLite table and then from the server
 * page by page, with pull-to-refresh and load-more. The shared fields style and PageIndex record
 * which kind of request is in flight. onRefresh resets to page 1 and replaces both the list and
 * the cached table, while onLoad asks for the next page and appends it. Every successfully parsed
 * page is written back to the table with createOrUpdate, so the next opening shows the last
 * fetched data before the network answers.
 */
package com.telrimex.renrenpinapp.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.MyPayBillAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.PayBillModel;
import com.telrimex.renrenpinapp.net.NetMethodName;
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
 * @Description 我的->账单
 * 
 */
public class MyPayBillActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {
	/** 标题头控件 */
	private TitleView viewTitle;
	/** 展示列表 */
	private ListView lv_show;
	/** 刷新上下控件 */
	private MySwipeRefreshLayout msrl_show;
	/** 展示列表 */
	private ArrayList<PayBillModel> list;
	/** 展示列表适配器 */
	private MyPayBillAdapter adapter;
	/** 当前请求添加的方式,0刷新,1加载 */
	private int style = 0;
	/** 返回数据条数 */
	private String QueryPageSize = "10";
	/** 返回索引页 */
	private int PageIndex = 1;

	@Override
	protected Object getContentViewId() {
		return R.layout.fragment_my_pindan_list;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle("账单");
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		// The load-more footer is attached to the list view. The empty view set below appears
		// whenever the adapter holds no rows.
		msrl_show.setFooterView(this, lv_show);
		// 设置ListView为空的展示
		MyEmptyView mev_empty = (MyEmptyView) mView
				.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_bill);
		mev_empty.setShowText(R.string.empty_text_pay_bill);
		lv_show.setEmptyView(mev_empty);// 设置ListView没有数据时候展示的View

	}

	@Override
	protected void IniLister() {
		msrl_show.setOnRefreshListener(this);// 设置刷新事件
		msrl_show.setOnLoadListener(this);// 设置加载事件
		viewTitle.setListner(new onTitleListner() {

			@Override
			public void RightClick() {
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});

	}

	@Override
	protected void IniData() {
		// 创建数据列表
		list = new ArrayList<PayBillModel>();
		// 创建适配器
		adapter = new MyPayBillAdapter(this, list);
		// 给ListView添加适配器,和相关事件
		lv_show.setAdapter(adapter);
		// 从数据库中提取数据
		getDataFromDB();

		// 页面展示完成后自动刷新
		msrl_show.post(new Runnable() {
			@Override
			public void run() {
				// Runs once the layout has processed the post, so the spinner appears and page 1
				// is requested without a user swipe.
				msrl_show.setRefreshing(true);
				onRefresh();
			}
		});

	}

	/** 从数据库中加载数据，并显示在列表上 */
	private void getDataFromDB() {
		ArrayList<PayBillModel> value = null;
		try {
			value = (ArrayList<PayBillModel>) DataHelper.getHelper(this)
					.getPayBillListDao().queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (value != null) {
			list.addAll(value);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	/** 设置刷新头展示相关 */
	private void RushList() {
		// Does nothing while a refresh is already showing; otherwise it shows the spinner and
		// requests page 1 after 1000 ms.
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
		// A refresh always restarts at page 1 and clears the end-of-list flag, so loading more
		// works again after an earlier last page.
		PageIndex = 1;
		style = 0;
		msrl_show.setEndMore(false);
		getDataFromNet();
	}

	@Override
	public void onLoad() {
		// PageIndex is moved forward before the request, and the response handlers step it back if
		// the page is empty or the call fails. Example: on page 2, a load asks for page 3; an
		// empty answer returns PageIndex to 2.
		PageIndex = PageIndex + 1;
		style = 1;
		getDataFromNet();
	}

	/** 从网络获取账单列表 */
	private void getDataFromNet() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Both the page size and the page index are sent as text in the query string.
		urlParams.put("QueryPageSize", String.valueOf(QueryPageSize));
		urlParams.put("PageIndex", String.valueOf(PageIndex));
		HttpGet(null, true, DataState.class,
				NetMethodName.MEMBER_GETACTIONLISTACCOUNT, urlParams,
				new MyTextHttpResponseHandler<DataState>(this) {
					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						// 解析数据
						List<PayBillModel> values = null;
						try {
							// A parse error takes the failure path: the page is handed back and
							// the indicator reset there.
							values = JSON.parseArray(data.getDataset(),
									PayBillModel.class);
						} catch (Exception e) {
							toOnFailure(statusCode, headers, response, e);
							return;
						}
						// 判断是否解析到了数据
						if (values != null) {
							int size = values.size();
							// 如果当前为刷新操作,则先清空list集合,再添加数据
							if (style == 0) {
								// 清空list集合数据
								list.clear();
								// 清空数据库数据
								try {
									Dao<PayBillModel, String> dao = DataHelper
											.getHelper(MyPayBillActivity.this)
											.getPayBillListDao();
									DeleteBuilder<PayBillModel, String> deleteBuilder = dao
											.deleteBuilder();
									deleteBuilder.delete();
								} catch (SQLException e) {
									e.printStackTrace();
								}
								// 判断有网络请求到的数据
								if (size > 0) {
									// 添加到List列表中
									list.addAll(values);
								}
								// 刷新,影响ListView,无论有无数据,都要刷新
								if (adapter != null)
									adapter.notifyDataSetChanged();

							} else if (style == 1) {// 如果当前为加载操作,直接添加数据
								// 判断有网络请求到的数据
								if (size > 0) {
									// 添加到List列表中
									list.addAll(values);
									// 刷新,影响ListView
									if (adapter != null)
										adapter.notifyDataSetChanged();
								} else {// 页码归还,不可以在点
									// An empty load page marks the end. Giving the index back
									// keeps it at the last page that held data, never below 1, and
									// setEndMore(true) marks the footer as finished.
									PageIndex = PageIndex - 1;
									if (PageIndex < 1)
										PageIndex = 1;
									msrl_show.setEndMore(true);
								}
							}

							// 添加数据到数据库中
							try {
								Dao<PayBillModel, String> dao = DataHelper
										.getHelper(MyPayBillActivity.this)
										.getPayBillListDao();
								// Each parsed row is upserted, including after a refresh has
								// deleted the table, so the table holds the refreshed page plus
								// any pages loaded since.
								for (int i = 0; i < size; i++) {
									dao.createOrUpdate(values.get(i));
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						// Runs whether the parse result was null or not, and a parse error resets
						// the indicator through toOnFailure instead. Either way the refresh or
						// load indicator is reset after a successful HTTP answer.
						msrl_show.ReSetRush(style);
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
						// 页码归还
						if (style == 1) {
							// Only a failed load gives back the page it took. A failed refresh
							// leaves PageIndex at 1 and keeps the rows already shown.
							PageIndex = PageIndex - 1;
							if (PageIndex < 1)
								PageIndex = 1;
						}
						msrl_show.ReSetRush(style);
					}
				});

	}

}
