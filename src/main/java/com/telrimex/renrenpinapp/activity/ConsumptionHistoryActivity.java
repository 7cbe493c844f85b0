/*
 * Shows the current member's records from the MEMBER_GETMYCOUPONLIST endpoint as a paged list with
 * pull-to-refresh and load-more. On start, rows cached in the local ORMLite table are shown first,
 * and then a refresh is started automatically. onRefresh and onLoad set the shared fields style
 * and PageIndex before calling getDataFromNet. The response handler reads style to decide whether
 * to replace or append rows. Every fetched row is also written back to the cache. On a refresh,
 * the member's cached rows are deleted before the new rows are written.
 */
package com.telrimex.renrenpinapp.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.ConsumptionHistoryListAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 消费记录
 * 
 */
public class ConsumptionHistoryActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {

	private TitleView viewTitle;
	private ListView lv_show;
	private ConsumptionHistoryListAdapter adapter;
	private ArrayList<DouDouList> list;
	private MySwipeRefreshLayout msrl_show;

	// 0：刷新，1:加载更多
	private int style = 0;

	/**
	 * Cache key column used by the query in getDataFromDb, by the delete on refresh and inside
	 * each cached row's uid, so it must be assigned before any of those run.
	 */
	private String methodname;
	// 每页条数
	private String QueryPageSize = "10";
	// 当前是第几页
	private int PageIndex = 1;

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_consumption_history;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle("消费记录");
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);

		// msrl_show gets both the activity and lv_show, so its load-more handling works on this
		// list view.
		msrl_show.setFooterView(this, lv_show);

		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_pindan);
		mev_empty.setShowText(R.string.empty_text_new);
		// The empty view shows whenever the adapter holds no rows, for example when there is no
		// cache and the first refresh returns nothing.
		lv_show.setEmptyView(mev_empty);
	}

	@Override
	protected void IniLister() {
		msrl_show.setOnRefreshListener(this);
		msrl_show.setOnLoadListener(this);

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
		// Assigned before getDataFromDb because the cache query filters on methodname.
		methodname = NetMethodName.MEMBER_GETMYCOUPONLIST;
		list = new ArrayList<DouDouList>();
		// Cached rows are added to list before the adapter wraps it, so old records are visible
		// while the network refresh is still running.
		getDataFromDb();
		adapter = new ConsumptionHistoryListAdapter(this, list);
		lv_show.setAdapter(adapter);
		// Posting defers the call until msrl_show is attached. onRefresh is then called directly,
		// because SwipeRefreshLayout.setRefreshing(true) only shows the spinner and does not
		// notify the listener.
		msrl_show.post(new Runnable() {
			@Override
			public void run() {
				msrl_show.setRefreshing(true);
				onRefresh();
			}

		});
	}

	/**
	 * 从数据库获取数据
	 */
	private void getDataFromDb() {
		// Stays null if the query throws, and then nothing is added to list.
		ArrayList<DouDouList> values = null;
		try {
			Dao<DouDouList, String> dao = DataHelper.getHelper(this)
					.getDouDouListDao();
			// Reads back only rows for this endpoint and the current member whose ischecked column
			// is 1, matching the IsChecked=1 parameter sent to the server.
			Where<DouDouList, String> where = dao.queryBuilder().where();
			where.eq("methodname", methodname).and()
					.eq("memberid",
							Define.getCurMemberId(this)).and()
					.eq("ischecked", 1);
			values = (ArrayList<DouDouList>) where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (values != null) {
			if (list != null)
				list.addAll(values);
		}
	}

	/**
	 * 从网络获取数据
	 * 
	 * @param isShowDialog
	 *            是否显示弹出框
	 */
	private void getDataFromNet(boolean isShowDialog) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// PageIndex is 1 after onRefresh and is one higher after each onLoad, so the second
		// load-more asks for page 3.
		urlParams.put("PageIndex", String.valueOf(PageIndex));
		urlParams.put("QueryPageSize", QueryPageSize);
		urlParams.put("MemberID", Define.getCurMemberId(this));
		urlParams.put("IsChecked", "1");
		if (isShowDialog)
			showProgressDialog("获取数据中...");
		HttpGet(null, true, DataState.class, NetMethodName.MEMBER_GETMYCOUPONLIST,
				urlParams, new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						List<DouDouList> values = null;
						try {
							// A dataset that fails to parse is routed through toOnFailure, so the
							// page rollback and indicator reset happen exactly as for a network
							// failure.
							values = JSON.parseArray(data.getDataset(),
									DouDouList.class);
						} catch (Exception e) {
							toOnFailure(statusCode, headers, response, e);
							return;
						}
						if (values != null) {
							int size = values.size();
							Dao<DouDouList, String> dao = null;
							try {
								dao = DataHelper.getHelper(
										ConsumptionHistoryActivity.this)
										.getDouDouListDao();
							} catch (SQLException e) {
								e.printStackTrace();
							}
							// style is read when the response arrives, so it reflects the most
							// recent onRefresh or onLoad call.
							if (style == 0) { // 刷新
								list.clear();
								try {
									DeleteBuilder<DouDouList, String> deleteBuilder = dao
											.deleteBuilder();
									// Clears every cached row for this endpoint and member, not
									// only the ischecked ones, so after a refresh the cache holds
									// just the rows from page 1.
									deleteBuilder.where()
											.eq("methodname",
													methodname).and()
											.eq("memberid",
													Define.getCurMemberId(ConsumptionHistoryActivity.this));
									deleteBuilder.delete();
								} catch (SQLException e) {
									e.printStackTrace();
								}
								if (size > 0) {
									list.addAll(values);
								}
								if (adapter != null)
									adapter.notifyDataSetChanged();
							} else if (style == 1) {
								if (size > 0) {
									list.addAll(values);
									if (adapter != null)
										adapter.notifyDataSetChanged();
								} else { // 没有获取到任何数据,将当前页数重设置
									// An empty load-more page means the end was reached. For
									// example, if page 3 comes back empty, PageIndex returns to 2
									// so the next onLoad asks for page 3 again, and
									// setEndMore(true) marks that there is nothing more.
									PageIndex--;
									if (PageIndex < 1)
										PageIndex = 1;
									msrl_show.setEndMore(true);
								}
							}
							// Rows from both refresh and load-more are cached. The uid joins
							// member id, objectid and methodname, so a record fetched twice
							// overwrites its row instead of duplicating it. The first SQL error
							// stops the loop and leaves the remaining rows uncached.
							for (int i = 0; i < size; i++) {
								try {
									DouDouList item = values.get(i);
									item.setUid(Define.getCurMemberId(ConsumptionHistoryActivity.this)
											+ item.getObjectid() + methodname);
									item.setMethodname(methodname);
									dao.createOrUpdate(item);
								} catch (SQLException e) {
									e.printStackTrace();
									break;
								}
							}
						}
						// Called with the current style on success and on failure, so msrl_show
						// can end whichever indicator onRefresh or onLoad started.
						msrl_show.ReSetRush(style);
					}

					@Override
					protected void toOnFailure(int statusCode,
							Header[] headers, String response, Throwable e) {
						// A failed load-more undoes the increment from onLoad, clamped at 1, so
						// retrying asks for the same page.
						if (style == 1) { // 加载失败,将当前页数重设置
							PageIndex--;
							if (PageIndex < 1)
								PageIndex = 1;
						}
						msrl_show.ReSetRush(style);
					}
				});
	}

	@Override
	protected void thisFinish() {
		finish();
		// Plays the finish animation pair instead of the default transition.
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	@Override
	public void onRefresh() {
		PageIndex = 1;
		style = 0;
		// Clears the end-of-list flag set by an empty load-more, so loading more works again after
		// a refresh.
		msrl_show.setEndMore(false);
		getDataFromNet(false);
	}

	@Override
	public void onLoad() {
		// Incremented before the request is sent; the handler decrements it again on failure or on
		// an empty page.
		PageIndex++;
		style = 1;
		getDataFromNet(false);
	}

}
