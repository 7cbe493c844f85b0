/*
 * Shows the current member's recent-chat list, read from an ORMLite table, and keeps it current in
 * two ways. Local broadcasts and app-wide callbacks such as login, cache clear and history delete
 * reload the whole list from the database. Unread clear, friend-request clear and display-name
 * changes instead edit the in-memory items. A tap opens a screen chosen by the item's type, and a
 * long press deletes the item after confirmation. IniLister registers the fragment in static
 * fields and Define's shared listener lists, and onDestroy undoes each registration.
 */
package com.telrimex.renrenpinapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.ChatActivity;
import com.telrimex.renrenpinapp.activity.ChatHuodongActivity;
import com.telrimex.renrenpinapp.activity.FriendsRequestActivity;
import com.telrimex.renrenpinapp.activity.SearchFriendActivity;
import com.telrimex.renrenpinapp.adapter.MessageListAdapter;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onClearCacheCompleteListner;
import com.telrimex.renrenpinapp.lister.onClearFriendRequestCompleteListner;
import com.telrimex.renrenpinapp.lister.onDeleteChatHistoryCompleteListner;
import com.telrimex.renrenpinapp.lister.onLoginChangedListener;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;
import com.telrimex.renrenpinapp.lister.onUnReadMessageClearListner;
import com.telrimex.renrenpinapp.lister.onUserMoreChangedListner;
import com.telrimex.renrenpinapp.model.ChatLastModel;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.FansList;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 消息界面
 *
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, onLoginChangedListener,onClearCacheCompleteListner,onUnReadMessageClearListner,onDeleteChatHistoryCompleteListner,onClearFriendRequestCompleteListner,onUserMoreChangedListner,SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Title-bar handler built in IniLister and nulled in onDestroy; only its right click does
	 * anything, opening friend search.
	 */
	public static onMainTitleListner listner;
	public static onUnReadMessageClearListner clearListner=null;
	public static onDeleteChatHistoryCompleteListner deleteHistoryLisnter=null;
	/**最近聊天列表*/
	private ArrayList<ChatLastModel> list=null;
	private ListView lv_show;
	private MessageListAdapter adapter;
	/**消息接收器*/
	private MessageReceiver receiver;
	public static onClearFriendRequestCompleteListner clearFriendRequestListner=null;
	private MySwipeRefreshLayout msrl_show;

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container) {
		mView=inflater.inflate(R.layout.fragment_message, container, false);
	}

	@Override
	protected void IniView() {
		lv_show = (ListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);
	}
	
	@Override
	protected void IniLister() {
		// Each registration here has a matching removal in onDestroy; adding one without the other
		// leaves a destroyed fragment reachable from static state.
		Define.userInfoChangedListners.add(this);
		clearFriendRequestListner=this;
		clearListner=this;
		deleteHistoryLisnter=this;
		Define.clearCacheListner.add(this);
		Define.listLoginListner.add(this);
		msrl_show.setOnRefreshListener(this);
		lv_show.setOnItemClickListener(this);
		lv_show.setOnItemLongClickListener(this);
		listner=new onMainTitleListner() {
			@Override
			public void RightTextViewClick() {
			}
			
			@Override
			public void RightClick() {
				//搜索人人朋友
				Intent intent=new Intent(mContext, SearchFriendActivity.class);
				startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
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
		// The list must exist before getDataFromDB appends to it and before the adapter takes its
		// reference.
		list=new ArrayList<ChatLastModel>();
		getDataFromDB();
		adapter=new MessageListAdapter(mContext, list);
		lv_show.setAdapter(adapter);
		receiver=new MessageReceiver();
		// These seven actions are the only ones MessageReceiver reacts to.
		IntentFilter filter=new IntentFilter();
		filter.addAction("action.renrenapp.chat_message_in");
		filter.addAction("action.renrenapp.chat_add_request");
		filter.addAction("action.renrenapp.chat_message_out");
		filter.addAction("action.renrenapp.chat_delete_me");
		filter.addAction("action.renrenapp.chat_delete_friend");
		filter.addAction("action.renrenapp.chat_message_shop_huodong");
		filter.addAction("action.renrenapp.chat_message_do_my_biaoqing");
		// LocalBroadcastManager delivers only broadcasts sent inside this process; the receiver is
		// unregistered in onDestroy.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
	}
	
	/**
	 * 从数据库中获取最近聊天列表
	 */
	private void getDataFromDB(){
		try {
			// Selects rows whose myMemberid is the current member, newest timestamp first (orderBy
			// false means descending). On SQLException nothing is appended, so a reload that
			// cleared the list leaves it empty.
			ArrayList<ChatLastModel> curlist=(ArrayList<ChatLastModel>) DataHelper.getHelper(mContext).getChatLastListDao().queryBuilder().orderBy("timestamp", false).where().eq("myMemberid", Define.getCurMemberId(mContext)).query();
			if(curlist!=null){
				list.addAll(curlist);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		Define.userInfoChangedListners.remove(this);
		clearFriendRequestListner=null;
		deleteHistoryLisnter=null;
		clearListner=null;
		Define.clearCacheListner.remove(this);
		Define.listLoginListner.remove(this);
		// The receiver is created in IniData, so it may be null if the fragment is destroyed
		// before that runs.
		if(receiver!=null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
		}
		listner=null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Types map to screens: 2, 3 and 5 open ChatHuodongActivity with index 1, 2 and 3, 4 opens
		// friend requests, and 1 opens a chat. Any other type does nothing.
		if(position>=0 && position<list.size()){
			ChatLastModel cur=list.get(position);
			int type=cur.getType();
			if(type==2){
				//站内信
				Intent intent=new Intent(mContext, ChatHuodongActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}else if(type==3){
				//活动
				Intent intent=new Intent(mContext, ChatHuodongActivity.class);
				intent.putExtra("index", 2);
				startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}else if(type==5){
				//好友优惠
				Intent intent=new Intent(mContext, ChatHuodongActivity.class);
				intent.putExtra("index", 3);
				startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}else if(type==4){
				//好友请求
				Intent intent=new Intent(mContext, FriendsRequestActivity.class);
				startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}else if(type==1){
				//和好友的聊天
				String friendMemberId=cur.getFriendMemberid();
				if(!TextUtils.isEmpty(friendMemberId)){
					// The friend id is upper-cased before it becomes part of the FansList key.
					friendMemberId=friendMemberId.toUpperCase(Locale.getDefault());
				}
				FansList userinfo = null;
				try {
					Dao<FansList, String> daoInfo=DataHelper.getHelper(mContext).getFansListDao();
					// The key is the current member id, then the friend id, then "1"; member 100
					// and friend "ab" give "100AB1". If the query fails, userinfo stays null and
					// ChatActivity still starts with a null extra.
					userinfo=daoInfo.queryForId(new StringBuilder(String.valueOf(Define.getCurMemberId(mContext))).append(friendMemberId).append("1").toString());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Intent intent=new Intent(mContext,ChatActivity.class);
				intent.putExtra("friend_info", userinfo);
				startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Bounds are checked again because the list can change between showing the dialog
				// and confirming it.
				if(position>=0 && position<list.size()){
					//删除最近聊天数据
					ChatLastModel item=list.remove(position);
					// The unread count is cleared and the row removed from memory even if the
					// database delete below fails.
					Define.ClearUnReadMessageNum(mContext, item.getUid());
					
					try {
						DataHelper.getHelper(mContext).getChatLastListDao().delete(item);
						}
					 catch (SQLException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	private class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Incoming and outgoing messages both end in a full reload from the database.
			if("action.renrenapp.chat_message_in".equals(intent.getAction()) || "action.renrenapp.chat_message_out".equals(intent.getAction())){
				if("action.renrenapp.chat_message_in".equals(intent.getAction())){
					//收到聊天消息
					ChatModel item=(ChatModel) intent.getSerializableExtra("chat_message");
					item.getFriendMemberId();
				}else if("action.renrenapp.chat_message_out".equals(intent.getAction())){
					//发出聊天消息
					intent.getStringExtra("chat_message");
				}
				//刷新聊天界面,添加最新消息
				list.clear();
				getDataFromDB();
				adapter.notifyDataSetChanged();
			}else if("action.renrenapp.chat_add_request".equals(intent.getAction())){
				//请求加好友请求
				//现在在最近聊天列表添加数据
				list.clear();
				getDataFromDB();
				adapter.notifyDataSetChanged();
			}else if("action.renrenapp.chat_delete_me".equals(intent.getAction()) || "action.renrenapp.chat_delete_friend".equals(intent.getAction())){
				//单向删除好友或者双向删除好友
				String friendMemberId=intent.getStringExtra("chat_message");
				// Removes only the first chat (type 1) or friend-request (type 4) row for that
				// friend, in memory only. The break stops the loop right after the removal has
				// shifted the indexes.
				int size=list.size();
				for(int i=0;i<size;i++){
					ChatLastModel cur=list.get(i);
					int type=cur.getType();
					if(type==1 || type==4){
						if(friendMemberId.equals(cur.getFriendMemberid())){
							list.remove(i);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}else if("action.renrenapp.chat_message_shop_huodong".equals(intent.getAction())){
				list.clear();
				getDataFromDB();
				adapter.notifyDataSetChanged();
			}else if("action.renrenapp.chat_message_do_my_biaoqing".equals(intent.getAction())){
				list.clear();
				getDataFromDB();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		list.clear();
		getDataFromDB();
		adapter.notifyDataSetChanged();
		// The reload is synchronous, so the spinner can stop right after it.
		msrl_show.setRefreshing(false);
	}

	@Override
	public void LoginChanged(int type) {
		// Type 1 (login) reloads, type 2 (logout) empties the list, and any other type only
		// notifies the adapter.
		if (type == 1) {
			//登陆成功
			list.clear();
			getDataFromDB();
		} else if (type == 2) {
			//退出登录
			list.clear();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void ClearCacheComplete() {
		list.clear();
		getDataFromDB();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void doUnReadMessageClear(String uid) {
		// Zeroes the unread count of the first item whose uid matches; the database is not touched
		// here.
		int size=list.size();
		for(int i=0;i<size;i++){
			ChatLastModel item=list.get(i);
			if(uid.equals(item.getUid())){
				item.setUnReadNum(0);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void doDeleteChatHistory(String friendMemberId) {
		list.clear();
		getDataFromDB();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void doClearFriendRequest() {
		// Removes only the first friend-request (type 4) row from memory.
		int size=list.size();
		for(int i=0;i<size;i++){
			ChatLastModel cur=list.get(i);
			if(cur.getType()==4)
			{
				list.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void doKeJianChanged(String friendMemberid, int isdoudoubrowse) {
	}

	@Override
	public void doBeiZhuChanged(String friendMemberid, String displayname) {
		// Renames the first chat (type 1) row for that friend, in memory only.
		int size=list.size();
		for(int i=0;i<size;i++){
			ChatLastModel cur=list.get(i);
			if(cur.getType()==1){
				//是聊天列表，判断是否相同用户
				if(cur.getFriendMemberid().equals(friendMemberid)){
					//是相同用户
					cur.setDisplayname(displayname);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
