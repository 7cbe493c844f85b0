/*
 * Lists the current member's locally stored messages for one category, chosen by the intent's tag
 * index (1, 2 or 3; default 1). Rows come from the ORMLite table newest first, ten per page. On
 * opening, the screen clears that category's unread counter and registers a local broadcast
 * receiver that triggers a delayed refresh. It also counts the matching rows so paging knows where
 * to stop. Pull-to-refresh recounts and reloads from offset 0, while load-more moves the offset on
 * and appends. A long press deletes one row, and the title bar deletes them all, from both the
 * list and the database; some message types open another screen on tap.
 */
package com.telrimex.renrenpinapp.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.ChatHuoDongListAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.HuoDongList;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 活动信息
 */
public class ChatHuodongActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener, AdapterView.OnItemLongClickListener {

	/**
	 * Intent key for the category; the value picks the title, the unread counter key and the fType
	 * filter of every query.
	 */
	public static final String TAG_INDEX = "index";
	private int tagIndex = 0;
	private TitleView viewTitle;
	private ListView lv_show;
	private MySwipeRefreshLayout msrl_show;

	private ChatHuoDongListAdapter adapter;
	private ArrayList<HuoDongList> list;

	private MessageReceiver receiver;
	private String curmemberId;

	/**
	 * Page size; startRow is the offset of the page last loaded, and rowCount is the matching row
	 * total at the last count.
	 */
	private long maxLimit = 10;
	private long startRow = 0;
	private long rowCount = 0;

	@Override
	protected Object getContentViewId() {

		Intent intent = getIntent();
		if (intent != null) {

			tagIndex = intent.getIntExtra(TAG_INDEX, 1);

		}

		// Read once here, then used as the myMemberid filter in the queries and the delete-all.
		curmemberId = Define.getCurMemberId(this);

		return R.layout.activity_chat_huodong;
	}

	@Override
	protected void IniView() {

		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setShowRight(true);
		viewTitle.setRightName("删除全部");

		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView
				.findViewById(R.id.msrl_show);
		msrl_show.setFooterView(this, lv_show);

		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_guanzhu);
		mev_empty.setShowText(R.string.empty_text_new);

		lv_show.setEmptyView(mev_empty);

		if (tagIndex == 1) {
			viewTitle.setTitle("商户活动");
		} else if (tagIndex == 2) {
			viewTitle.setTitle("留言提示");
		} else if (tagIndex == 3) {
			viewTitle.setTitle("系统消息");
		}

	}

	@Override
	protected void IniLister() {

		msrl_show.setOnRefreshListener(this);
		msrl_show.setOnLoadListener(this);

		lv_show.setOnItemClickListener(this);
		lv_show.setOnItemLongClickListener(this);

		viewTitle.setListner(new onTitleListner() {

			@Override
			public void LeftClick() {
				thisFinish();
			}

			@Override
			public void RightClick() {

				final AlertDialog.Builder builder = new AlertDialog.Builder(
						ChatHuodongActivity.this);
				builder.setMessage("确定要删除全部吗");
				builder.setTitle("提示");
				builder.setPositiveButton("删除全部",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The list empties on screen first, so it clears even if the
								// database delete fails.
								list.clear();
								adapter.notifyDataSetChanged();

								try {
									Dao<HuoDongList, String> dao = DataHelper
											.getHelper(ChatHuodongActivity.this)
											.getChatHuoDongListDao();

									DeleteBuilder<HuoDongList, String> deleteBuilder = dao
											.deleteBuilder();
									// The filter uses the same columns and values as
									// getDataFromDB, so exactly this category's rows for this
									// member are removed.
									deleteBuilder
											.where()
											.eq("fType",
													tagIndex)
											.and()
											.eq("myMemberid",
													curmemberId);
									deleteBuilder.delete();
								} catch (SQLException e) {

									e.printStackTrace();
								}

							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});

	}

	@Override
	protected void IniData() {

		if (tagIndex == 1) {
			// Unread keys are the member id joined with a number as text; for example, member "12"
			// with category 1 gives "122". Categories 1, 2 and 3 map to 2, 3 and 5.
			Define.ClearUnReadMessageNum(this, curmemberId + 2);
		} else if (tagIndex == 2) {
			Define.ClearUnReadMessageNum(this, curmemberId + 3);
		} else if (tagIndex == 3) {
			Define.ClearUnReadMessageNum(this, curmemberId + 5);
		}

		list = new ArrayList<HuoDongList>();
		adapter = new ChatHuoDongListAdapter(this, list);
		lv_show.setAdapter(adapter);

		// Registered here and released in onDestroy; the null check there covers the case where
		// this step never ran.
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.renrenapp.chat_message_shop_huodong");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);
		
		try {
			Dao<HuoDongList, String> dao = DataHelper.getHelper(this)
					.getChatHuoDongListDao();
			QueryBuilder<HuoDongList, String> queryBuilderCount = dao
					.queryBuilder();
			Where<HuoDongList, String> whereCount = queryBuilderCount
					.where();
			// The count uses the same filter as the page query, so the bound checked in onLoad
			// matches the rows actually reachable.
			rowCount = whereCount
					.and(whereCount.eq("fType",
							tagIndex),
							whereCount.eq("myMemberid",
									Define.getCurMemberId(this)))
					.countOf();
			// The first page is the newest rows of the descending query.
			startRow = 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		getDataFromDB();

	}

	

	@Override
	protected void onResume() {
		// Holds this marker only while the screen is resumed; onPause clears it.
		Define.curDoTopTag = "cur_huodong";
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		Define.curDoTopTag = "";
		super.onPause();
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
		HuoDongList cur = list.get(position);
		int msgtype = cur.getMsgtype();
		// In category 3, type 10 opens the code-check screen and type 1 opens the message text as
		// a web address. In category 1, only type 1 opens the web page. Every other case does
		// nothing.
		if (tagIndex == 3) {
			
			if (msgtype == 10) {
				Intent intent = new Intent(this, CheckCodeActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			}else if(msgtype == 1){
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.URL_VAUE, cur.getMessage());
				startActivity(intent);
				overridePendingTransition(
						R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			}
			
		} else if(tagIndex == 1){
			if(msgtype == 1){
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.URL_VAUE, cur.getMessage());
				startActivity(intent);
				overridePendingTransition(
						R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Clears the end-of-list state so load-more works again after a refresh.
		msrl_show.setEndMore(false);

		// Cleared before reloading, so page 0 replaces the rows instead of being appended to them.
		list.clear();
		
		try {
			Dao<HuoDongList, String> dao = DataHelper.getHelper(this)
					.getChatHuoDongListDao();
			
			QueryBuilder<HuoDongList, String> queryBuilderCount = dao
					.queryBuilder();
			Where<HuoDongList, String> whereCount = queryBuilderCount
					.where();
			rowCount = whereCount
					.and(whereCount.eq("fType",
							tagIndex),
							whereCount.eq("myMemberid",
									curmemberId))
					.countOf();
			startRow = 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		getDataFromDB();

		msrl_show.ReSetRush(0);

	}

	@Override
	public void onLoad() {

		// When the next page would start past the last row, the footer is marked as ended.
		if (startRow + maxLimit >= rowCount) {
			msrl_show.setEndMore(true);
		} else {
			// Each load moves the offset 10 rows on toward the oldest.
			startRow = startRow + maxLimit;
			getDataFromDB();
		}
		msrl_show.ReSetRush(1);

	}

	private void getDataFromDB() {
		ArrayList<HuoDongList> value = null;
		try {
			QueryBuilder<HuoDongList, String> queryBuilder = DataHelper
					.getHelper(this).getChatHuoDongListDao().queryBuilder();
			Where<HuoDongList, String> where = queryBuilder.where();
			where.and(
					where.eq("fType", tagIndex),
					where.eq("myMemberid",
							curmemberId));
			// Newest first by timestamp; offset and limit cut out one page of ten.
			queryBuilder.orderBy("timestamp", false);
			queryBuilder.offset(startRow);
			queryBuilder.limit(maxLimit);
			value = (ArrayList<HuoDongList>) queryBuilder.query();
		} catch (SQLException e) {

			e.printStackTrace();
		}

		// After a SQLException, value stays null and the list is left as it was.
		if (value != null) {

			list.addAll(value);

			adapter.notifyDataSetChanged();
		}
	}

	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.renrenapp.chat_message_shop_huodong".equals(intent.getAction())) {
				RushList();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				ChatHuodongActivity.this);
		builder.setMessage("确定要删除吗");
		builder.setTitle("提示");
		builder.setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the row at the position captured at long-press time, then deletes that
				// same object from the table.
				HuoDongList item = list.remove(position);

				try {
					Dao<HuoDongList, String> dao = DataHelper.getHelper(
							ChatHuodongActivity.this).getChatHuoDongListDao();
					dao.delete(item);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				adapter.notifyDataSetChanged();

			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	private void RushList() {
		// While a refresh is already showing, further broadcasts are dropped, so a burst of
		// messages triggers one reload, about a second after the first.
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

}
