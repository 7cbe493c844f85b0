/*
 * Shows the current member's friend list in a sticky-header list with pull-to-refresh. Rows are
 * first read from the local ORMLite table (fromType "1", the current memberid, isfriend 1, sorted
 * by firstletter), then fetched from the network. A successful response replaces those rows in the
 * table and rebinds the list through AddData. A local broadcast receiver, the login listener list
 * and the user-info listener list trigger reloads from the database or a delayed network refresh.
 * onDestroy undoes every registration made in IniLister and IniData.
 */
package com.telrimex.renrenpinapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.FriendActivity;
import com.telrimex.renrenpinapp.activity.SearchFriendActivity;
import com.telrimex.renrenpinapp.adapter.FriendListAdapter;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MySwipeRefreshLayout;
import com.telrimex.renrenpinapp.lister.onLoginChangedListener;
import com.telrimex.renrenpinapp.lister.onMainTitleListner;
import com.telrimex.renrenpinapp.lister.onUserMoreChangedListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.model.MsgBody;
import com.telrimex.renrenpinapp.model.ReceiveModel;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.pinnedheaderlist.StickyListHeadersListView;
import com.telrimex.renrenpinapp.view.MyEmptyView;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class PinYouFragment extends BaseFragment implements onUserMoreChangedListner,
		onLoginChangedListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener
{
	/**
	 * Reacts only to the four actions registered in IniData, and only by reloading from the
	 * database, never from the network.
	 */
	private class MessageReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 添加好友发起请求
			if ("action.renrenapp.chat_add_do_my_request".equals(intent.getAction()))
			{
				// Null when the intent has no "chat_message" extra; the list is then left
				// unchanged.
				ReceiveModel rModel = (ReceiveModel) intent.getSerializableExtra("chat_message");
				if (rModel != null)
				{
					MsgBody mBody = rModel.getMsgbody();
					if (mBody != null)
					{
						// 说明我的请求已经同意了
						if (mBody.getAnswer() == 1)
						{
							// Only an answer of 1 reloads; any other answer keeps the current
							// list.
							getDataFromDb();
						}
					}
				}
			}
			// 收到新的好友请求，而且我同意了
			else if ("action.renrenapp.chat_add_do".equals(intent.getAction()))
			{
				getDataFromDb();
			}
			else if ("action.renrenapp.chat_delete_me".equals(intent.getAction())
					|| "action.renrenapp.chat_delete_friend".equals(intent.getAction()))
			{
				getDataFromDb();
			}
		}

	}

	/**
	 * Backing list handed to the adapter; AddData clears and refills it, and onItemClick indexes
	 * into it by position.
	 */
	private ArrayList<FansList> list;
	private FriendListAdapter adapter;
	private MessageReceiver receiver;

	private StickyListHeadersListView lv_show;
	private MySwipeRefreshLayout msrl_show;

	/** 主页面标题的监听器 */
	public static onMainTitleListner listner;

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container)
	{
		// mView must be set here before IniView runs, since IniView and IniLister look up every
		// child view from it.
		mView = inflater.inflate(R.layout.biz_plugin_pinyou, container, false);
	}

	@Override
	protected void IniView()
	{
		TitleView titleView = (TitleView) mView.findViewById(R.id.viewTitle);
		// The fragment's own title bar is hidden.
		titleView.setVisibility(View.GONE);

		lv_show = (StickyListHeadersListView) mView.findViewById(R.id.lv_show);
		msrl_show = (MySwipeRefreshLayout) mView.findViewById(R.id.msrl_show);

		MyEmptyView mev_empty = (MyEmptyView) mView.findViewById(R.id.mev_empty);
		mev_empty.setImageResource(R.drawable.ic_empty_friend);
		mev_empty.setShowText(R.string.empty_text_friend);
		// Shown in place of the list whenever the adapter is empty, e.g. after a load that returns
		// no friends.
		lv_show.setEmptyView(mev_empty);

		// The footer text is filled in later by AddData with the friend count.
		lv_show.AddEndAllNumFooter();
		lv_show.setAreHeadersSticky(true);
	}

	@Override
	protected void IniLister()
	{
		// 注册登录状态发生变化的监听器
		Define.listLoginListner.add(this);
		msrl_show.setOnRefreshListener(this);
		// Both registrations are removed in onDestroy; otherwise the shared lists would keep
		// calling a destroyed fragment.
		Define.userInfoChangedListners.add(this);

		// Replaces whatever object the static field held before; onDestroy sets it back to null.
		listner = new onMainTitleListner()
		{

			@Override
			public void RightTextViewClick()
			{
			}

			@Override
			public void RightClick()
			{
				Intent sIntent = new Intent(mContext, SearchFriendActivity.class);
				// mContext must be an Activity, because the next line casts it to set the
				// transition animations.
				startActivity(sIntent);
				((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			}

			@Override
			public void LeftTextViewClick()
			{

			}

			@Override
			public void LeftClick()
			{
			}
		};

		lv_show.setOnItemClickListener(this);
	}

	@Override
	protected void IniData()
	{
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.renrenapp.chat_add_do_my_request");
		filter.addAction("action.renrenapp.chat_add_do");
		filter.addAction("action.renrenapp.chat_delete_me");
		filter.addAction("action.renrenapp.chat_delete_friend");
		// Registered with LocalBroadcastManager, so only in-process broadcasts of these four
		// actions reach the receiver.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);

		// The list must exist before getDataFromDb, because AddData clears and refills it.
		list = new ArrayList<>();
		// 先从数据库获取数据
		getDataFromDb();

		// Posting runs the refresh after the current setup finishes; the spinner shows while
		// onRefresh loads from the network, and the database rows stay visible meanwhile.
		msrl_show.post(new Runnable()
		{

			@Override
			public void run()
			{
				msrl_show.setRefreshing(true);
				onRefresh();
			}
		});
	}

	/** 从数据库中获取好友列表 */
	private void getDataFromDb()
	{
		ArrayList<FansList> values = null;
		try
		{
			// Builds the query as fromType = "1" AND memberid = current member AND isfriend = 1.
			QueryBuilder<FansList, String> qBuilder = DataHelper.getHelper(mContext).getFansListDao().queryBuilder();
			Where<FansList, String> where = qBuilder.where();
			where.and(where.eq("fromType", "1"), where.eq("memberid", Define.getCurMemberId(mContext)), where.eq(
					"isfriend", 1));
			// Ascending by firstletter, so the list arrives to the adapter already in letter
			// order.
			qBuilder.orderBy("firstletter", true);
			values = (ArrayList<FansList>) qBuilder.query();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		// On SQLException values stays null and the list on screen is left as it was.
		if (values != null)
		{
			AddData(values);
		}
	}

	/** 从网络得到数据 */
	private void getDataFromNet()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends an empty parameter map; the response body is parsed into DataState, whose dataset
		// holds a JSON array of FansList.
		HttpGet(null, true, DataState.class, NetMethodName.MEMBER_GETFRIENDLIST, params,
				new MyTextHttpResponseHandler<DataState>(mContext)
				{

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String responseString, Throwable error)
					{
						// The spinner is stopped on failure, and the list keeps its current
						// contents.
						msrl_show.setRefreshing(false);
					}

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String responseString, DataState model)
					{
						msrl_show.setRefreshing(false);

						List<FansList> values = null;
						try
						{
							// A parse error is swallowed and values stays null, so nothing is
							// written or shown.
							values = JSON.parseArray(model.getDataset(), FansList.class);
						}
						catch (Exception e)
						{
						}
						if (values != null)
						{
							// 更新数据到表里来
							try
							{
								String fromType = "1";
								String myMemberid = Define.getCurMemberId(mContext);
								Dao<FansList, String> dao = DataHelper.getHelper(mContext).getFansListDao();

								// All of this member's stored friend rows are deleted first, so
								// friends the server no longer returns also disappear locally.
								DeleteBuilder<FansList, String> delBuilder = dao.deleteBuilder();
								delBuilder.where().eq("memberid", myMemberid).and().eq("fromType", fromType).and()
										.eq("isfriend", 1);
								delBuilder.delete();

								int size = values.size();
								for (int i = 0; i < size; i++)
								{
									FansList item = values.get(i);
									String friendId = item.getFriendid();
									item.setIsfriend(1);
									item.setFromType(fromType);
									item.setMemberid(myMemberid);
									// uid joins member id, friend id and fromType; for example
									// "100", "25" and "1" give "100251".
									item.setUid(myMemberid + friendId + fromType);
									dao.createOrUpdate(item);
								}
							}
							catch (SQLException e)
							{
								e.printStackTrace();
							}

							// Runs even when the database write threw, so the screen always shows
							// the network result.
							AddData(values);
						}
					}
				});
	}

	/**
	 * Builds a new adapter on every call instead of notifying the old one. With 3 friends the
	 * footer reads "总共有3个拼友"; an empty result shows the empty view and a count of 0.
	 */
	private void AddData(List<FansList> values)
	{
		// 添加数据
		list.clear();
		list.addAll(values);
		adapter = new FriendListAdapter(mContext, list);
		lv_show.setAdapter(adapter);
		lv_show.ShowEndAllNumFooter(String.format("总共有%s个拼友", list.size()));
	}

	@Override
	public void onDestroy()
	{
		Define.listLoginListner.remove(this);
		Define.userInfoChangedListners.remove(this);
		if (receiver != null)
		{
			// receiver is null if IniData never ran, so the check avoids unregistering a receiver
			// that was never registered.
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
		}
		listner = null;
		super.onDestroy();
	}

	@Override
	public void doKeJianChanged(String friendMemberid, int isdoudoubrowse)
	{
		// The arguments are ignored; the whole list is reloaded from the database to pick up the
		// change.
		getDataFromDb();
	}

	@Override
	public void doBeiZhuChanged(String friendMemberid, String name)
	{
		// As with doKeJianChanged, the whole list is reloaded from the database.
		getDataFromDb();
	}

	/** 数据要刷新一下 */
	private void RushList()
	{
		// The guard keeps a refresh already in progress from stacking another; the network call
		// then starts 1000 ms after the spinner appears.
		if (!msrl_show.isRefreshing())
		{
			msrl_show.setRefreshing(true);
			msrl_show.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					onRefresh();
				}
			}, 1000);
		}
	}

	@Override
	public void LoginChanged(int type)
	{
		// Only type 1 refreshes; other login change types are ignored.
		if (type == 1)
		{
			RushList();
		}
	}

	// *****************************刷新相关****************************/
	@Override
	public void onRefresh()
	{
		// Reached from the swipe gesture, the post in IniData and RushList.
		getDataFromNet();
	}

	// *****************************有好友被选中的相关****************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions outside the list's range are ignored.
		if (position >= 0 && position < list.size())
		{
			FansList cur = list.get(position);
			// 显示好友的相关信息
			Intent sIntent = new Intent(mContext, FriendActivity.class);
			// Only the friend's id is passed, under the key "Friend_Memberid".
			sIntent.putExtra("Friend_Memberid", cur.getFriendid());
			mContext.startActivity(sIntent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation,
					R.anim.activity_start_exit_animation);
		}
	}

}
