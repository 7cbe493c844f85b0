/*
 * Shows a friend's qiupin or churang listings, chosen by the index extra, in a pull-to-refresh
 * list that loads further pages on demand. Rows cached in the local ORMLite table for this type
 * and friend are shown first, then IniData starts a refresh from the server. Each reply either
 * replaces the list and the cached rows (refresh) or appends a page (load), and every fetched row
 * is then written back to the table. Row taps open a detail page. Messages on the handler given to
 * the adapter toggle a collect flag or send a message, each asking for login first.
 */
package com.telrimex.renrenpinapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.BigRoomJishiQiuListAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.JiShiList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.BigRoomQiuView;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 好友的求聘/出让列表
 */
public class FriendQiuPinChuRangInfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {
	
	/** index 区别是求聘 还是 出让 */
	public static final String BIGROOM_INDEX = "index";
	/** 传过来的friendMemberid */
	public static final String FRIEND_MEMBER_ID = "friendMemberid";

	private TitleView viewTitle;

	private ListView lv_show;
	private BigRoomJishiQiuListAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * keeps the same reference.
	 */
	private ArrayList<JiShiList> list;
	
	private MySwipeRefreshLayout msrl_show;
	
	/**
	 * index sets the title, the empty text and the server method. It is also the fromtype used to
	 * filter the cache, and index + 1 is sent as transmode.
	 */
	private int index = 0;
	private int style = 0;
	private String QueryPageSize = "10";
	/**
	 * PageIndex is 1-based. onLoad raises it before the request, and the reply handler lowers it
	 * again, never below 1, when that page fails or comes back empty; e.g. 3 becomes 4, and an
	 * empty page sets it back to 3.
	 */
	private int PageIndex = 1;
	/**
	 * Stored upper-cased; used both as the cache filter on memberid and as the friendid request
	 * parameter.
	 */
	private String friendMemberId = "";
	
	/** 打开详情页的请求码 */
	private static final int requestCode_info = 100;
	
	/**
	 * Receives actions for a row: obj is the JiShiList, and arg1 picks the action.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			final JiShiList cur = (JiShiList)msg.obj;
			// arg1 1 toggles the collect flag and arg1 2 opens a message dialog; a logged-out user
			// is sent to LoginActivity instead. Other arg1 values do nothing.
			if (msg.arg1 == 1) {
				//收藏
				if (Define.isLogined) {
					DoShouChang(cur);
				}else {
					Intent intent = new Intent();
					intent.setClass(FriendQiuPinChuRangInfoActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
				}
			}else if (msg.arg1 == 2) {
				//留言
				if (Define.isLogined) {
					final EditText et_input = new EditText(FriendQiuPinChuRangInfoActivity.this);
					new AlertDialog.Builder(FriendQiuPinChuRangInfoActivity.this)
						.setTitle("请输入留言内容")
						.setView(et_input)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String value = et_input.getText().toString();
								// Blank input closes the dialog without sending anything.
								if (!TextUtils.isEmpty(value)) {
									DoLiuYan(cur, value);
								}
							}
						})
						.setNegativeButton("取消", null)
						.show();
					
					// The keyboard is requested 200 ms later, after show() has returned, so that
					// it targets the dialog's EditText.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Utils.showInputMethod(FriendQiuPinChuRangInfoActivity.this, et_input);
						}
					}, 200);
				}else {
					Intent intent = new Intent();
					intent.setClass(FriendQiuPinChuRangInfoActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
				}
			}
			// Returning false lets the Handler's own handleMessage run too, which does nothing for
			// a plain Handler.
			return false;
		}
	});
	

	@Override
	protected Object getContentViewId() {
		// The extras are read here, and index and friendMemberId are then used by IniView, IniData
		// and every request.
		Intent intent = getIntent();
		if (intent != null) {
			index = intent.getIntExtra(BIGROOM_INDEX, 0);
			friendMemberId = intent.getStringExtra(FRIEND_MEMBER_ID);
			if (!TextUtils.isEmpty(friendMemberId)) {
				// Upper-cased with the default locale, so cache lookups and deletes match rows
				// stored under this value.
				friendMemberId = friendMemberId.toUpperCase(Locale.getDefault());
			}
		}
		return R.layout.activity_friend_qiurang_churang;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		// If index matches neither type, the title keeps its layout default.
		if (index == BigRoomQiuView.TYPE_QIUPIN) {
			viewTitle.setTitle(R.string.qiuping);
		}else if (index == BigRoomQiuView.TYPE_CHURANG) {
			viewTitle.setTitle(R.string.churang);
		}
		
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
		// The footer lets MySwipeRefreshLayout report the end of the ListView and call onLoad.
		msrl_show.setFooterView(this, lv_show);
		
		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		if (index == BigRoomQiuView.TYPE_QIUPIN) {
			mev_empty.setImageResource(R.drawable.ic_empty_jishi);
			mev_empty.setShowText(R.string.empty_text_friend_qiupin);
		}else if (index == BigRoomQiuView.TYPE_CHURANG) {
			mev_empty.setImageResource(R.drawable.ic_empty_jishi);
			mev_empty.setShowText(R.string.empty_text_friend_churang);
		}
		// The empty view appears whenever the adapter has no rows, including after a refresh that
		// returns nothing.
		lv_show.setEmptyView(mev_empty);
	}

	@Override
	protected void IniLister() {
		lv_show.setOnItemClickListener(this);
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
		try {
			// Loads the cached rows for this type and friend, so the list has content before the
			// network replies.
			Where<JiShiList, String> where = DataHelper.getHelper(this)
					.getJishiListDao().queryBuilder().where();
			where.eq("fromtype", index).and().eq("memberid", friendMemberId);
			list = (ArrayList<JiShiList>) where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A SQLException leaves list null; an empty list takes its place so the adapter always has
		// one.
		if (list == null) {
			list = new ArrayList<JiShiList>();
		}

		adapter = new BigRoomJishiQiuListAdapter(this, list, index, handler);
		lv_show.setAdapter(adapter);

		// Posted so that it runs after the layout is attached. The spinner is shown first, then
		// the first page is requested.
		msrl_show.post(new Runnable() {
			@Override
			public void run() {
				msrl_show.setRefreshing(true);
				onRefresh();
			}
		});
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}
	
	private void RushList() {
		// Does nothing while a refresh is already running. Otherwise it shows the spinner and
		// requests page 1 after one second.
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
		// style chooses between replacing the list (0) and appending to it (1). getData takes its
		// value when the request starts, so each reply is applied as the request that asked for it.
		PageIndex = 1;
		style = 0;
		msrl_show.setEndMore(false);
		getData(false);
	}
	
	@Override
	public void onLoad() {
		// Raised before the request; getData captures style 1 so the reply appends.
		PageIndex++;
		style = 1;
		getData(false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail page returning RESULT_OK triggers a refresh, since the item may have changed
		// there.
		if (resultCode == RESULT_OK && requestCode == requestCode_info) {
			RushList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == lv_show) {
			if (Define.isLogined) {
				// Guards against positions outside the list, such as a footer row.
				if (position >= 0 && position < list.size()) {
					Intent intent = new Intent();
					intent.setClass(this, BigRoomJishiJioayiActivity.class);
					intent.putExtra("info", list.get(position));
					intent.putExtra("index", index);
					startActivityForResult(intent, requestCode_info);
					overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
				}
			}else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}
		}
	}
	
	private void DoLiuYan(final JiShiList cur, String value) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("mainid", cur.getMainid());
		dataParams.put("messagecontent", value);
		// transmode is index + 1; e.g. index 0 sends "1".
		dataParams.put("transmode", String.valueOf(index + 1));
		
		HttpPost(
			"提交...", 
			true, 
			DataState.class, 
			NetMethodName.MEMBER_SENDMESSAGE, 
			urlParams, 
			dataParams, 
			new MyTextHttpResponseHandler<DataState>(this){
				@Override
				protected void toOnSuccess(int statusCode, Header[] headers,
						String response, DataState data) {
					// Only the local count is raised; the list is not fetched again.
					int messagenum = cur.getMessagenum();
					messagenum++;
					cur.setMessagenum(messagenum);
					adapter.notifyDataSetChanged();
					Utils.toast(FriendQiuPinChuRangInfoActivity.this, "留言成功！");
				}
				@Override
				protected void toOnFailure(int statusCode, Header[] headers,
						String response, Throwable e) {
					
				}
			}
		);
	}
	
	private void DoShouChang(final JiShiList cur) {
		// pre is captured before the request, so the reply applies the opposite of what was sent
		// even if the row changes meanwhile.
		final int pre = cur.getHascollect();
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("transmainid", cur.getMainid());
		// Sends the opposite flag: pre 0 sends "1" and any other value sends "0".
		dataParams.put("collectvalue", pre == 0 ? "1" : "0");
		dataParams.put("transmode", String.valueOf(index + 1));
		
		HttpPost(
			"提交...", 
			true, 
			DataState.class, 
			NetMethodName.MEMBER_COLLECTTRANS, 
			urlParams, 
			dataParams, 
			new MyTextHttpResponseHandler<DataState>(this){
				@Override
				protected void toOnSuccess(int statusCode, Header[] headers,
						String response, DataState data) {
					// Only 0 and 1 are flipped; any other value stays as it is, though the adapter
					// is still notified.
					if (pre == 0) {
						cur.setHascollect(1);
						Utils.toast(FriendQiuPinChuRangInfoActivity.this, "收藏成功");
					}else if (pre == 1) {
						cur.setHascollect(0);
						Utils.toast(FriendQiuPinChuRangInfoActivity.this, "取消成功");
					}
					adapter.notifyDataSetChanged();
				}
				@Override
				protected void toOnFailure(int statusCode, Header[] headers,
						String response, Throwable e) {
					
				}
			}
		);
	}
	
	private void getData(boolean isShowDialog) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("friendid", friendMemberId);
		urlParams.put("QueryPageSize", QueryPageSize);
		urlParams.put("PageIndex", String.valueOf(PageIndex));

		// If index matches neither type, the method name stays empty.
		String methodname = "";
		if (index == BigRoomQiuView.TYPE_QIUPIN) {
			methodname = NetMethodName.MEMBER_GETINTENDLIST;
		} else if (index == BigRoomQiuView.TYPE_CHURANG) {
			methodname = NetMethodName.MEMBER_GETREMISELIST;
		}

		// Every call shown passes false, so only the swipe spinner shows progress.
		if (isShowDialog) {
			showProgressDialog("获取数据中...");
		}
		// Captured now because onRefresh or onLoad may change style before this reply arrives.
		final int curStyle = style;
		HttpGet(
			null, true, DataState.class, methodname, urlParams,
			new MyTextHttpResponseHandler<DataState>(this) {
				@Override
				protected void toOnFailure(int statusCode, Header[] headers,
						String response, Throwable e) {
					// A failed load gives its page number back, so the next onLoad asks for the
					// same page.
					if (curStyle == 1) {
						PageIndex--;
						if (PageIndex < 1) {
							PageIndex = 1;
						}
					}
					// Stops the refresh or load indicator chosen by curStyle, on both failure and
					// success.
					msrl_show.ReSetRush(curStyle);
				}
				@Override
				protected void toOnSuccess(int statusCode, Header[] headers,
						String response, DataState data) {
					List<JiShiList> values = null;
					
					/* 获取数据 */
					try {
						// A dataset that cannot be parsed takes the failure path, so a load-more
						// gives its page number back and the spinner stops.
						values = JSON.parseArray(data.getDataset(), JiShiList.class);
					} catch (Exception e) {
						toOnFailure(statusCode, headers, response, e);
						return;
					}
					
					// A null dataset parse changes nothing, but the indicator is still reset
					// below.
					if (values != null) {
						int size = values.size();
						
						/* 获取数据库 */
						Dao<JiShiList, String> dao = null;
						try {
							dao = DataHelper.getHelper(
									FriendQiuPinChuRangInfoActivity.this)
									.getJishiListDao();
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
						
						// On refresh the list is cleared even when the page is empty, so the empty
						// view appears.
						if (curStyle == 0) {
							/* 刷新 */
							list.clear();
							
							/* update数据库 */
							try {
								// Removes only this type and friend's cached rows before the fresh
								// page is written back; other friends' rows stay. If the DAO could
								// not be obtained, dao is null here.
								DeleteBuilder<JiShiList, String> deleteBuilder = dao.deleteBuilder();
								Where<JiShiList, String> where = deleteBuilder.where().eq("fromtype", index);
								where.and().eq("memberid", friendMemberId);
								deleteBuilder.delete();
							} catch (SQLException e) {
								e.printStackTrace();
							}
							
							list.addAll(values);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}else if (curStyle == 1) {
							/* 加载 */
							if (size > 0) {
								list.addAll(values);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else {
								PageIndex--;
								if (PageIndex < 1) {
									PageIndex = 1;
								}
								
								msrl_show.setEndMore(true);
							}
						}
						
						// Each fetched row is stamped with the current index as fromtype, so the
						// IniData query finds it next time; createOrUpdate keeps a row that is
						// fetched twice from being duplicated.
						for (int i = 0; i < size; i++) {
							try {
								JiShiList item = values.get(i);
								item.setFromtype(index);
								dao.createOrUpdate(item);
							} catch (SQLException e1) {
								e1.printStackTrace();
								// The first SQL error stops the write-back; rows already written
								// stay.
								break;
							}
						}
					}
					msrl_show.ReSetRush(curStyle);
				}
		});
	}
}
