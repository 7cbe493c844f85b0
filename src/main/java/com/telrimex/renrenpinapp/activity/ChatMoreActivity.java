/*
 * Shows a settings screen for one chat friend: a three-row list (clear chat history, edit the
 * remark name, toggle the browse flag) plus a delete-friend button. The friend record is read from
 * the launching intent in getContentViewId. Later steps use the copied id, name and flag. Remark
 * and browse changes are sent with HttpPost. Only on success does the code update the row, the
 * local FansList table and every listener in Define.userInfoChangedListners. Deleting a friend
 * queues a message through UDPClientBase and waits for a local broadcast that closes the screen.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.ChatMoreAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.fragment.MessageFragment;
import com.telrimex.renrenpinapp.library.ListViewForScrollView;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.lister.onUserMoreChangedListner;
import com.telrimex.renrenpinapp.model.ChatLastModel;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.ChatMoreList;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 项目名称：renrenpin 类描述：聊天页面更多界面
 * 
 */

public class ChatMoreActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TitleView viewTitle;
	private ListViewForScrollView lv_show;
	private ChatMoreAdapter adapter;
	private ArrayList<ChatMoreList> list;
	private AppCompatButton bt_delete;

	/**
	 * Browse flag: 0 means off and any other value means on. It is mirrored by row 2's selected
	 * state and flipped only after the server accepts a change.
	 */
	private int isopenbrowse = 0;
	/**
	 * Friend id, upper-cased in getContentViewId. It is the key for both server calls, history
	 * deletion, listener notices and the chat-last record id.
	 */
	private String friendMenberid = "";
	private FansList friendInfo;
	/**
	 * Current member id, read once. DeleteFriend uses it as the sender of the delete message.
	 */
	private String curmemberId;
	private String displayName = "";

	// 字符资源文件引用
	private static final int[] menuTextIds = { R.string.chat_more_text1,
			R.string.chat_more_text2, R.string.chat_more_text3, };

	@Override
	protected Object getContentViewId() {
		// Expects a FansList under the "friend_info" extra; the flag, remark name and friend id
		// are copied from it.
		Intent intent = getIntent();
		if (intent != null) {
			friendInfo = (FansList) intent.getSerializableExtra("friend_info");
			isopenbrowse = friendInfo.getIsopenbrowse();
			displayName = friendInfo.getDisplayname();
			friendMenberid = friendInfo.getFriendid();
		}

		// Upper-cased with the default locale, so every later use, including the chat-last id
		// built in SetDisplayName, sees the same form.
		if (!TextUtils.isEmpty(friendMenberid))
			friendMenberid = friendMenberid.toUpperCase(Locale.getDefault());

		curmemberId = Define.getCurMemberId(this);

		return R.layout.activity_chat_more;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.more);

		lv_show = (ListViewForScrollView) mView.findViewById(R.id.lv_show);
		bt_delete = (AppCompatButton) mView.findViewById(R.id.bt_delete);
	}

	@Override
	protected void IniLister() {
		lv_show.setOnItemClickListener(this);
		bt_delete.setOnClickListener(this);

		// Only the left title button acts, closing with the finish animation; the right button
		// does nothing.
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
		// chat_delete_friend
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.renrenapp.chat_delete_friend");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);

		list = new ArrayList<ChatMoreList>();
		// Rows are built by index: 0 is clear history with no switch, 1 shows the remark name, 2
		// is the switch, selected when isopenbrowse is non-zero. SetKeJian uses list.get(2),
		// SetDisplayName uses list.get(1) and onItemClick uses positions 0 and 1, so menuTextIds
		// must keep this order.
		for (int i = 0; i < menuTextIds.length; i++) {
			ChatMoreList item = new ChatMoreList();
			item.setName(getResources().getString(menuTextIds[i]));
			if (i == 2) {
				item.setShowState(true);
				item.setSelected(isopenbrowse == 0 ? false : true);
			} else if (i == 1) {
				item.setShowState(false);
				item.setDisname(displayName);
			} else if (i == 0) {
				item.setShowState(false);
			}
			list.add(item);
		}
		// The adapter gets handler; any message it posts starts a browse-flag toggle.
		adapter = new ChatMoreAdapter(this, list, handler);
		lv_show.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The delete runs only from the dialog's positive button; cancel just dismisses.
		case R.id.bt_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认要删除好友吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DeleteFriend();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * Every message runs SetKeJian, whatever its what or data; returning false lets the Handler's
	 * own empty handleMessage run too.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			SetKeJian();
			return false;
		}
	});

	/**
	 * 功    能：是否可检索
	 */
	private void SetKeJian() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("friendid", friendMenberid);
		// Sends the inverse of the current flag: 0 sends "1", and 1 or any other non-zero value
		// sends "0". Local state is not touched here, so a failed request leaves the switch as it
		// was.
		dataParams.put("browsevalue", isopenbrowse == 0 ? "1" : "0");

		HttpPost("设置中...", true, DataState.class,
				NetMethodName.MEMBER_SETDOUDOUBROWSE, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, final DataState dataObject) {
						// Flip after success, e.g. 0 becomes 1 and row 2 shows selected. Any
						// non-zero value becomes 0.
						isopenbrowse = isopenbrowse == 0 ? 1 : 0;
						friendInfo.setIsopenbrowse(isopenbrowse);
						ChatMoreList item = list.get(2);
						item.setSelected(isopenbrowse == 0 ? false : true);
						adapter.notifyDataSetChanged();
						// A database error is only logged; the row, listeners and toast still
						// reflect the new value.
						try {
							Dao<FansList, String> frienddao = DataHelper
									.getHelper(ChatMoreActivity.this)
									.getFansListDao();
							frienddao.update(friendInfo);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// Each non-null listener gets the friend id and the new flag; null entries
						// are skipped.
						for (int i = 0; i < Define.userInfoChangedListners
								.size(); i++) {
							onUserMoreChangedListner listner = Define.userInfoChangedListners
									.get(i);
							if (listner != null)
								listner.doKeJianChanged(friendMenberid,
										isopenbrowse);
						}
						Utils.toast(ChatMoreActivity.this, "设置成功");
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String rawJsonData, Throwable throwable) {
					}
				});
	}

	/**
	 * 功    能：设置备注名称
	 * 
	 * @param name
	 */
	private void SetDisplayName(final String name) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		// Sends the name as typed, which may be empty; the edit dialog limits it to 10 characters.
		dataParams.put("friendid", friendMenberid);
		dataParams.put("displayname", name);

		HttpPost("设置中...", true, DataState.class,
				NetMethodName.MEMBER_CHANGEDISPLAYNAM, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, final DataState dataObject) {
						displayName = name;
						friendInfo.setDisplayname(displayName);
						// The first letter is taken from the server response, not computed
						// locally.
						friendInfo.setFirstletter(dataObject.getFirstletter());
						ChatMoreList item = list.get(1);
						item.setDisname(displayName);
						adapter.notifyDataSetChanged();
						// The two table updates are in separate try blocks, so a failure in the
						// first does not stop the chat-last update.
						try {
							Dao<FansList, String> frienddao = DataHelper
									.getHelper(ChatMoreActivity.this)
									.getFansListDao();
							frienddao.update(friendInfo);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						try {
							Dao<ChatLastModel, String> dao = DataHelper
									.getHelper(ChatMoreActivity.this)
									.getChatLastListDao();
							// The chat-last id is a string concatenation of current member id,
							// friend id and the literal 1, e.g. "A" + "B" + 1 gives "AB1". If no
							// record has that id, nothing is updated.
							ChatLastModel clitem = dao
									.queryForId(Define
											.getCurMemberId(ChatMoreActivity.this)
											+ friendMenberid + 1);
							if (clitem != null) {
								clitem.setDisplayname(displayName);
								dao.update(clitem);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
						for (int i = 0; i < Define.userInfoChangedListners
								.size(); i++) {
							onUserMoreChangedListner listner = Define.userInfoChangedListners
									.get(i);
							if (listner != null)
								listner.doBeiZhuChanged(friendMenberid,
										displayName);
						}

						Utils.toast(ChatMoreActivity.this, "设置成功");
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String rawJsonData, Throwable throwable) {
					}
				});
	}

	private MessageReceiver receiver;

	/**
	 * 功    能：删除好友
	 */
	private void DeleteFriend() {
		// The progress dialog stays up until the broadcast receiver closes the screen, or until
		// the catch below reports a failure to queue.
		showProgressDialog("删除中...");
		String misgid = Utils.getUUID();
		int msgmode = 2200;
		// Timestamp in whole seconds since the epoch, from milliseconds divided by 1000.
		long timestampUser = System.currentTimeMillis() / 1000;

		// The message carries mode 2200, a fresh UUID as id, both member ids and the timestamp.
		ChatModel item = new ChatModel();
		item.setMsgid(misgid);
		item.setMsgmode(msgmode);
		item.setMyMemberId(curmemberId);
		item.setFriendMemberId(friendMenberid);
		item.setTimestamp(timestampUser);

		try {
			// This only queues the message; success is seen only when the delete-friend broadcast
			// arrives.
			UDPClientBase.getInstance(this).addMsgToSendList(item);
		} catch (Exception e) {
			cancelProgressDialog();
			Utils.toast(this, "删除失败，请重试");
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 confirms, then clears history; position 1 opens the remark editor; other
		// positions do nothing here.
		if (parent == lv_show) {
			if (position == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认要删除全部聊天记录吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The local history is deleted first, then the static listeners in
								// ChatActivity and MessageFragment are told, each only if set.
								DataHelper.getHelper(ChatMoreActivity.this)
										.DeleteChatHistoryDB(friendMenberid);

								if (ChatActivity.deleteHistoryLisnter != null)
									ChatActivity.deleteHistoryLisnter
											.doDeleteChatHistory(friendMenberid);
								if (MessageFragment.deleteHistoryLisnter != null)
									MessageFragment.deleteHistoryLisnter
											.doDeleteChatHistory(friendMenberid);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			} else if (position == 1) {
				// The editor starts with the current remark name and is capped at 10 characters by
				// the length filter.
				final AppCompatEditText et_input = new AppCompatEditText(this);
				et_input.setText(displayName);
				et_input.setHint("请输入备注名");
				InputFilter maxLengthFilter = new InputFilter.LengthFilter(10);
				et_input.setFilters(new InputFilter[] { maxLengthFilter });

				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setView(et_input)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String value = et_input.getText()
												.toString();
										SetDisplayName(value);
									}
								})
						.setNegativeButton("取消", null).show();
				// Shows the keyboard for the editor 200 ms after the dialog is shown above.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Utils.showInputMethod(ChatMoreActivity.this, et_input);
					}
				}, 200);
			}
		}
	}

	/**
	 * 
	 * <br>
	 * 类描述：广播接收者;接收好友回应信息<br>
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action must match the one registered in IniData; other actions are ignored.
			if ("action.renrenapp.chat_delete_friend".equals(intent.getAction())) {
				cancelProgressDialog();
				ChatMoreActivity.this.thisFinish();
			}
		}
	}

	@Override
	protected void thisFinish() {
		this.finish();
		ChatMoreActivity.this.overridePendingTransition(
				R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);

	}

	@Override
	protected void onDestroy() {
		// The null check covers destruction before IniData created and registered the receiver.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
