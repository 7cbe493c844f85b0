/*
 * Shows the current member's friend requests from the local database, newest first, and lets the
 * user accept one, open a requester's profile, delete one or clear them all. getDataFromDB fills
 * list, which the adapter renders, and the adapter reports taps back through handler. Accepting
 * builds a chat message and hands it to UDPClientBase; the send result comes back through
 * doMessageChanged, matched by the stored misgid. A local broadcast either reloads the list when a
 * new request arrives or closes the progress dialog. The activity registers itself as a chat
 * listener and a broadcast receiver during setup, and onDestroy removes both.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.FriendRequestListAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.fragment.MessageFragment;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onChatMessageChangedListner;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.FriendRequestList;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 请求列表
 * 
 */
public class FriendsRequestActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener,
		onChatMessageChangedListner {

	private ListView lv_show;
	private MySwipeRefreshLayout msrl_show;
	private TitleView viewTitle;
	private FriendRequestListAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is always cleared and refilled in place, so the
	 * adapter keeps the same reference and only notifyDataSetChanged is needed.
	 */
	private ArrayList<FriendRequestList> list;
	
	/**
	 * Member whose requests are shown; every query and delete here filters myMemberId by it.
	 */
	private String curmemberId;
	
	/**
	 * Created along with the activity, so Runnables posted to it run on that thread's looper;
	 * doMessageChanged posts its dialog and toast work here.
	 */
	private Handler handlerSend = new Handler();
	/**
	 * Id of the latest accept message, null until the first accept; doMessageChanged ignores
	 * reports for any other id.
	 */
	private String misgid;

	private MessageReceiver receiver;
	
	@Override
	protected Object getContentViewId() {
		// Assigned only here, so a member change while this screen is open is not picked up.
		curmemberId = Define.getCurMemberId(this);
		return R.layout.activity_friend_request;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setShowRight(true);
		viewTitle.setRightName("清空");
		viewTitle.setTitle("好友请求");

		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);

		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_search_friend);
		mev_empty.setShowText(R.string.empty_text_friend_request);

		lv_show.setEmptyView(mev_empty);
	}

	@Override
	protected void IniLister() {

		// Static listener list in ChatActivity; being in it makes doMessageChanged receive send
		// results, and onDestroy must remove it again.
		ChatActivity.chatMessageListner.add(this);

		msrl_show.setOnRefreshListener(this);
		lv_show.setOnItemLongClickListener(this);

		viewTitle.setListner(new onTitleListner() {

			@Override
			public void RightClick() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FriendsRequestActivity.this);
				builder.setMessage("确认要清空吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The database is cleared first, then MessageFragment is told if it has a
						// listener, then the in-memory list is emptied; a failed delete is only
						// logged and the list is still cleared.
						try {
							// Only the current member's rows, the ones this list shows.
							DeleteBuilder<FriendRequestList, String> deleteBuilder = DataHelper.getHelper(FriendsRequestActivity.this).getFriendRequestListDao().deleteBuilder();
							deleteBuilder.where().eq("myMemberId", curmemberId);
							deleteBuilder.delete();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						if (MessageFragment.clearFriendRequestListner != null) {
							MessageFragment.clearFriendRequestListner.doClearFriendRequest();
						}
						
						list.clear();
						adapter.notifyDataSetChanged();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}

			@Override
			public void LeftClick() {
				thisFinish();
			}
		});

	}

	@Override
	protected void IniData() {
		
		//清理消息
		Define.ClearUnReadMessageNum(this, curmemberId + 4);

		list = new ArrayList<>();

		// Fills list before the adapter is built, so the first render already has the stored rows.
		getDataFromDB();

		adapter = new FriendRequestListAdapter(this,list,handler);
		lv_show.setAdapter(adapter);

		// Registered only once the adapter exists, because the receiver calls
		// adapter.notifyDataSetChanged.
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.renrenapp.chat_add_request");
		filter.addAction("action.renrenapp.chat_add_do");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	private void getDataFromDB() {

		ArrayList<FriendRequestList> value = null;
		try {
			// ORMLite's result is cast to ArrayList and ordered by datetime descending; on
			// SQLException value stays null and list is left untouched, so a caller that cleared
			// it shows the empty view.
			value = (ArrayList<FriendRequestList>) DataHelper.getHelper(FriendsRequestActivity.this).getFriendRequestListDao().queryBuilder().orderBy("datetime", false).where().eq("myMemberId", curmemberId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (value != null) {
			list.addAll(value);
		}
	}
	
	@Override
	protected void onResume() {
		
		// The tag is set only while this screen is in front; onPause resets it to an empty string.
		Define.curDoTopTag = "cur_friend_request";
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		Define.curDoTopTag = "";
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		
		ChatActivity.chatMessageListner.remove(this);
		
		// receiver is null only if IniData never ran.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		
		super.onDestroy();
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// msg.obj carries the request; what 1 accepts it, what 0 opens the requester's profile
			// and any other value is ignored. Returning false lets the Handler's own handleMessage
			// run as well.
			int what = msg.what;
			FriendRequestList cur = (FriendRequestList) msg.obj;

			if (what == 1) {

				DoAccapt(cur);
			} else if (what == 0) {

				ClickHead(cur);
			}
			return false;
		}
	});

	/**
	 * 接受
	 * 
	 * @param cur
	 */
	private void DoAccapt(FriendRequestList cur) {

		// The dialog stays up until doMessageChanged reports sendState 1 or 2, the chat_add_do
		// broadcast arrives, or the hand-off below throws.
		showProgressDialog("添加中...");

		// A fresh id for each accept overwrites misgid, so only the latest accept's result is
		// matched.
		misgid = Utils.getUUID();

		int msgmode = 2110;
		String tomidUser = cur.getFriendMemberId();
		// Seconds, not milliseconds: for example 5,678 ms becomes 5.
		long timestampUser = System.currentTimeMillis() / 1000;

		ChatModel item = new ChatModel();

		item.setMsgid(misgid);
		item.setMsgmode(msgmode);
		item.setMyMemberId(curmemberId);
		item.setFriendMemberId(tomidUser);

		item.setHead(Define.member.getBiglogo());
		item.setMessage(cur.getMessage());
		item.setFromtype(1);
		item.setTimestamp(timestampUser);
		item.setNickname(Define.member.getNickname());
		item.setAnswer(1);
		item.setSex(Define.member.getSex());
		item.setRemark(Define.member.getRemark());
		item.setCityname(Define.member.getCityname());
		item.setFirstletter(Define.member.getFirstletter());
		item.setBirthday(Define.member.getBirthday());

		try {
			// Only an exception here closes the dialog and asks for a retry; otherwise the outcome
			// arrives later in doMessageChanged under misgid.
			UDPClientBase.getInstance(this).addMsgToSendList(item);
		} catch (Exception e) {
			cancelProgressDialog();
			Utils.toast(this, "添加失败，请重试");
			e.printStackTrace();
		}
	}

	@Override
	protected void thisFinish() {

		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// The request is taken when the dialog opens, so a reload before confirm cannot change
		// which one is deleted.
		final FriendRequestList item = list.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					DataHelper.getHelper(FriendsRequestActivity.this).getFriendRequestListDao().delete(item);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// Read again from the table, as the list may have been reloaded since the dialog
				// opened.
				list.clear();
				getDataFromDB();
				adapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();

		return true;
	}

	private void RushList() {

		// Does nothing while a refresh is already running; otherwise it shows the spinner and
		// reloads after 1000 ms.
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

		// Reloads from the local table only, with no network call, then stops the spinner.
		list.clear();

		getDataFromDB();

		adapter.notifyDataSetChanged();

		msrl_show.setRefreshing(false);
	}

	@Override
	public int doMessageChanged(String msgid, int msgmode, int sendState, int qiuState) {

		// Returns 1 when the report is for this screen's own accept message and 0 otherwise; a
		// sendState other than 1 or 2 still returns 1 but leaves the dialog open.
		if (misgid != null && misgid.equals(msgid)) {
			
			// sendState 2 表示发送失败，1 表示发送成功
			if (sendState == 2) {
				
				handlerSend.post(new Runnable() {
					
					@Override
					public void run() {
						cancelProgressDialog();
						Utils.toast(FriendsRequestActivity.this, "添加好友失败");
					}
				});
			} else if (sendState == 1) {

				handlerSend.post(new Runnable() {
					
					@Override
					public void run() {
						cancelProgressDialog();
						Utils.toast(FriendsRequestActivity.this, "添加好友成功");
						
					}
				});
			}
			return 1;
		}
		
		return 0;
	}

	private void ClickHead(FriendRequestList cur) {

		// When not logged in, the user goes to LoginActivity instead of the profile.
		if (Define.isLogined) {

			Intent intent = new Intent();
			intent.setClass(this, FriendActivity.class);
			intent.putExtra("Friend_Memberid", cur.getFriendMemberId());
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);

		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
		}
	}

	private class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Runs the same query as getDataFromDB; if the query fails, list stays empty after the
			// clear.
			if ("action.renrenapp.chat_add_request".equals(intent.getAction())) {
				
				list.clear();
				
				ArrayList<FriendRequestList> value = null;
				try {
					value = (ArrayList<FriendRequestList>) DataHelper.getHelper(FriendsRequestActivity.this).getFriendRequestListDao().queryBuilder().orderBy("datetime", false).where().eq("myMemberId", curmemberId).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (list != null && value != null) {
					list.addAll(value);
				}
				adapter.notifyDataSetChanged();
				
			}else if ("action.renrenapp.chat_add_do".equals(intent.getAction())) {
				
				// Closes the accept dialog without a toast.
				cancelProgressDialog();
			}
			
		}
		
	}
}
