/*
 * Shows one chat with the friend passed in the TAG_FRIEND_INFO extra, backed by a local ORMLite
 * message table. IniData loads the newest stored rows, and pulling down (onRefresh) prepends older
 * pages by moving startRow toward zero. Each outgoing message goes through SendMessageLoacal: it
 * is appended to the list, saved, mirrored into a last-message row and broadcast, then queued on
 * the UDP client, with images uploaded first. The adapter, upload callbacks and posted tasks
 * report back through the shared handler, and a local broadcast receiver adds incoming messages
 * and handles delete and reply events. IniView must run before IniLister and IniData, which use
 * its views.
 */
package com.telrimex.renrenpinapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.ChatAdapter;
import com.telrimex.renrenpinapp.adapter.ChatMenuGridAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.lister.ChatSendFileListener;
import com.telrimex.renrenpinapp.lister.IXListViewListener;
import com.telrimex.renrenpinapp.lister.onChatMessageChangedListner;
import com.telrimex.renrenpinapp.lister.onDeleteChatHistoryCompleteListner;
import com.telrimex.renrenpinapp.lister.onFileUploadChangedListner;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.lister.onUserMoreChangedListner;
import com.telrimex.renrenpinapp.model.ChatLastModel;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.FilePathUtils;
import com.telrimex.renrenpinapp.utils.ImageUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;
import com.telrimex.renrenpinapp.xlistview.MsgListView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Acts as its own listener for clicks, menu-grid clicks, long clicks, friend-info changes, history
 * deletion and pull-to-refresh, so each callback reads and changes the same list, adapter and
 * paging state.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		onUserMoreChangedListner, onDeleteChatHistoryCompleteListner, IXListViewListener,
		AdapterView.OnItemLongClickListener {

	private MsgListView lv_message;
	private GridView gv_menu;// menu菜单
	private ImageView iv_menu;// menu展示隐藏
	private AppCompatEditText et_input;// 输入框
	private AppCompatTextView tv_send;
	private TitleView viewTitle;
	/**
	 * Its height is compared with the root view's height to detect when the soft keyboard is open.
	 */
	private LinearLayout ll;// 根的滚动
	private MessageReceiver receiver;// 有新消息

	/**
	 * ClickMenu and the global layout listener keep this flag in step with gv_menu's visibility
	 * and iv_menu's icon.
	 */
	private boolean isMenuShow = false;// menu菜单状态
	public static final String TAG_FRIEND_INFO = "friend_info";
	private ChatAdapter adapter;

	/**
	 * Shared with the adapter: a window of stored rows in ascending uid order, starting at offset
	 * startRow, followed by messages sent or received while the screen is open.
	 */
	private ArrayList<ChatModel> list;

	/**
	 * Number of newest rows loaded at first; with 10 stored rows, startRow becomes 7 and rows 7 to
	 * 9 are shown.
	 */
	private long maxLimit = 3;
	/**
	 * Offset in the ordered query of the oldest message in list; 0 means nothing older is left to
	 * load.
	 */
	private long startRow = 0;
	private String friendMemberid = "";
	private String curMemberId;
	/**
	 * Static, so it is shared by every instance and is cleared when any instance is destroyed.
	 */
	public static ArrayList<onChatMessageChangedListner> chatMessageListner = new ArrayList<onChatMessageChangedListner>();
	/**
	 * Filled from the picker's "seleted_value" extra; only its first element is read.
	 */
	private ArrayList<DouDouList> returnSeletedList = new ArrayList<DouDouList>();
	/**
	 * Set before the camera or gallery result is handled and read back in onActivityResult.
	 */
	private File photoFile;
	/**
	 * Request codes let onActivityResult tell the pickers started from the menu grid apart.
	 */
	private static final int requestCode_xiangji = 100;
	private static final int requestCode_phone = 101;
	private static final int requestCode_map = 102;
	private static final int requestCode_zengsong = 103;
	private static final int requestCode_souyao = 104;
	private static final int requestCode_woqingke = 105;
	/**
	 * The friend record from the intent; it is passed on to ChatMoreActivity and updated in place
	 * by the friend-info callbacks.
	 */
	private FansList cur;
	private String friendHead;
	/**
	 * Static reference to the live instance, set in IniLister and reset to null in onDestroy.
	 */
	public static onDeleteChatHistoryCompleteListner deleteHistoryLisnter;

	@Override
	protected Object getContentViewId() {
		// Reads the friend record before the layout is set; if the record or its id is missing, a
		// toast is shown and thisFinish is called.
		Intent intent = getIntent();
		if (intent != null) {
			cur = (FansList) intent.getSerializableExtra(TAG_FRIEND_INFO);
			if (cur != null) {
				friendMemberid = cur.getFriendid();
				friendHead = cur.getBiglogo();
			} else {
				Utils.toast(this, "用户信息为空");
				thisFinish();
			}
		}
		if (!TextUtils.isEmpty(friendMemberid)) {
			// Upper-cased with the default locale; the receiver upper-cases incoming ids the same
			// way, so the equality checks match.
			friendMemberid = friendMemberid.toUpperCase(Locale.getDefault());
		} else {
			Utils.toast(this, "用户Id为空");
			thisFinish();
		}
		// Used as myMemberId in every query and as the first part of the last-message and unread
		// keys.
		curMemberId = Define.getCurMemberId(this);
		return R.layout.activity_chat;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setShowRight(true);
		viewTitle.setRightName(R.string.more);

		lv_message = (MsgListView) findViewById(R.id.lv_message);
		gv_menu = (GridView) findViewById(R.id.gv_menu);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		et_input = (AppCompatEditText) findViewById(R.id.et_input);
		tv_send = (AppCompatTextView) findViewById(R.id.tv_send);
		ll = (LinearLayout) findViewById(R.id.ll);
		// Sets the hint texts shown in the pull-down header used to load older messages.
		lv_message.setNoramlText(getString(R.string.xlistview_header_hint_normal_chat));
		lv_message.setReadyText(getString(R.string.xlistview_header_hint_ready_chat));
	}

	@Override
	protected void IniLister() {

		// Both registrations are undone in onDestroy, so the static references do not outlive this
		// screen.
		deleteHistoryLisnter = this;
		Define.userInfoChangedListners.add(ChatActivity.this);
		lv_message.setXListViewListener(this);
		// Only the pull-down direction is used; onLoadMore is empty.
		lv_message.setPullLoadEnable(false);
		lv_message.setOnItemLongClickListener(ChatActivity.this);
		iv_menu.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		gv_menu.setOnItemClickListener(this);
		viewTitle.setListner(new onTitleListner() {
			@Override
			public void RightClick() {
				// Opens the detail screen for the same friend record that this screen received.
				Intent intent = new Intent(ChatActivity.this, ChatMoreActivity.class);
				intent.putExtra(ChatActivity.TAG_FRIEND_INFO, cur);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void LeftClick() {
				thisFinish();
			}
		});

		// 软键盘弹出时收起menu菜单
		listnener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// The keyboard shrinks ll but not the root view. For example, with a root of 1800
				// px and ll at 1000 px the difference is 800, which is more than 600, so the grid
				// is hidden.
				int heightDiff = ll.getRootView().getHeight() - ll.getHeight();

				if (heightDiff > (ll.getRootView().getHeight() / 3)) {
					gv_menu.setVisibility(View.GONE);
					isMenuShow = false;
					iv_menu.setImageResource(R.drawable.ic_chat_menu1);
				}
			}
		};
		// Kept in listnener so onDestroy can remove the same object.
		ll.getViewTreeObserver().addOnGlobalLayoutListener(listnener);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void IniData() {
		// 清空未读数
		Define.ClearUnReadMessageNum(this, curMemberId + friendMemberid + 1);
		// 找到最后一页并且Adapter赋值
		try {
			Dao<ChatModel, String> dao = DataHelper.getHelper(this).getChatListDao();
			QueryBuilder<ChatModel, String> queryBuilderCount = dao.queryBuilder();
			Where<ChatModel, String> whereCount = queryBuilderCount.where();
			// Counts only the rows for this member pair, so the offset below refers to this
			// conversation alone.
			long count = whereCount
					.and(whereCount.eq("myMemberId", curMemberId), whereCount.eq("friendMemberId", friendMemberid))
					.countOf();
			// For example, a count of 10 gives an offset of 7; a count of 2 gives -1, which is
			// clamped to 0.
			startRow = count - maxLimit;
			if (startRow < 0) {
				startRow = 0;
			}
			QueryBuilder<ChatModel, String> queryBuilder = dao.queryBuilder();
			Where<ChatModel, String> where = queryBuilder.where();
			where.and(where.eq("myMemberId", curMemberId), where.eq("friendMemberId", friendMemberid));
			// Ascending uid order means offset and limit select the newest rows, oldest first.
			queryBuilder.orderBy("uid", true);
			queryBuilder.offset(startRow);
			queryBuilder.limit(maxLimit);
			// The cast assumes the query returns an ArrayList. If an SQLException is thrown, list
			// stays null and the check below replaces it with an empty one.
			list = (ArrayList<ChatModel>) queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<ChatModel>();
		}
		// The adapter gets the handler so its rows can post the what codes handled below.
		adapter = new ChatAdapter(this, list, handler, friendHead);
		lv_message.setAdapter(adapter);
		// menu菜单
		gv_menu.setAdapter(new ChatMenuGridAdapter(this));
		// Registered here and unregistered in onDestroy.
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.renrenapp.chat_message_in");
		filter.addAction("action.renrenapp.chat_delete_me");
		filter.addAction("action.renrenapp.chat_delete_friend");
		filter.addAction("action.renrenapp.chat_message_do_my_biaoqing");
		filter.addAction("action.renrenapp.chat_message_do_biaoqing");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		// The title shows the display name when one is set, otherwise the nickname.
		if (cur != null) {
			String Displayname = cur.getDisplayname();
			if (TextUtils.isEmpty(Displayname)) {
				viewTitle.setTitle(cur.getNickname());
			} else {
				viewTitle.setTitle(Displayname);
			}
		}
	}

	@Override
	protected void onResume() {
		// Define.curChatFriendMemberId holds this friend's id only while the screen is resumed;
		// onPause clears it.
		Define.curChatFriendMemberId = friendMemberid;
		Define.curDoTopTag = "cur_chat";
		super.onResume();
	}

	@Override
	protected void onPause() {
		Define.curChatFriendMemberId = "";
		Define.curDoTopTag = "";
		super.onPause();
	}

	private ViewTreeObserver.OnGlobalLayoutListener listnener;

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		// Undoes every registration made in IniLister and IniData.
		deleteHistoryLisnter = null;
		Define.userInfoChangedListners.remove(this);
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		if (chatMessageListner != null)

		{
			chatMessageListner.clear();
		}
		if (listnener != null) {
			// removeOnGlobalLayoutListener exists from API 16; older versions use the deprecated
			// name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ll.getViewTreeObserver().removeOnGlobalLayoutListener(listnener);
			} else {
				ll.getViewTreeObserver().removeGlobalOnLayoutListener(listnener);
			}
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);

	}

	/**
	 * Hiding takes effect at once. Showing first hides the keyboard and waits 200 ms, because
	 * while the keyboard is still open the layout listener would hide the grid again.
	 */
	private void ClickMenu() {
		if (isMenuShow) {
			gv_menu.setVisibility(View.GONE);
			isMenuShow = false;
			iv_menu.setImageResource(R.drawable.ic_chat_menu1);
		} else {
			Utils.hideInputSoft(this, et_input);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					gv_menu.setVisibility(View.VISIBLE);
					isMenuShow = true;
					iv_menu.setImageResource(R.drawable.ic_chat_menu2);

				}
			}, 200);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_menu:
			ClickMenu();
			break;
		case R.id.tv_send:
			// Trimmed, so input made only of whitespace counts as empty.
			String message = et_input.getText().toString().trim();
			if (TextUtils.isEmpty(message)) {
				Utils.toast(this, "请输入内容");
			} else {
				ChatModel item = new ChatModel();
				item.setMessage(message);
				// A text message is mode 2000, type 0.
				SendMessageLoacal(item, 2000, 0);
				et_input.setText("");

			}
			break;
		default:
			break;
		}
	}

	/**
	 * The single send path: fill in the fields, show the message, store it, update the
	 * last-message row, broadcast, then dispatch by mode and type.
	 */
	private void SendMessageLoacal(ChatModel item, int msgmode, int msgtype) {
		// Every call assigns a new msgid and timestamp, including calls from reSend.
		String misgid = Utils.getUUID();
		// The timestamp is in seconds, not milliseconds.
		long timestampUser = System.currentTimeMillis() / 1000;
		item.setMsgid(misgid);
		item.setMsgmode(msgmode);
		item.setMsgtype(msgtype);
		item.setMyMemberId(curMemberId);
		item.setFriendMemberId(friendMemberid);
		item.setFromtype(1);
		item.setTimestamp(timestampUser);
		// 0 is the initial state; the failure paths set 2 both in memory and in the table.
		item.setSendState(0);
		if (cur != null) {
			item.setNickname(cur.getNickname());
			item.setDisplayname(cur.getDisplayname());
		}
		// Added to the list before the database write, so the message shows even if the write
		// fails, which is only logged.
		list.add(item);
		adapter.notifyDataSetChanged();
		try {
			Dao<ChatModel, String> dao = DataHelper.getHelper(this).getChatListDao();
			dao.create(item);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		ChatLastModel itemlast = new ChatLastModel();
		// Same key as the unread counter, so createOrUpdate keeps a single last-message row per
		// member pair.
		itemlast.setUid(curMemberId + friendMemberid + 1);
		itemlast.setMyMemberid(curMemberId);
		itemlast.setFriendMemberid(friendMemberid);
		String body = Define.ChatLastGetShowBody(msgmode, msgtype, item.getMessage());

		itemlast.setBody(body);
		itemlast.setTimestamp(timestampUser);
		itemlast.setType(1);
		if (cur != null) {
			itemlast.setNickname(cur.getNickname());
			itemlast.setDisplayname(cur.getDisplayname());
			itemlast.setHead(cur.getBiglogo());
		}
		try {
			Dao<ChatLastModel, String> daoLast = DataHelper.getHelper(this).getChatLastListDao();
			daoLast.createOrUpdate(itemlast);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// 广播出去
		Intent intent = new Intent();
		intent.setAction("action.renrenapp.chat_message_out");
		intent.putExtra("chat_message", friendMemberid);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		// Mode 2000 with type 0 or 5 is queued at once, and type 2 is uploaded first. Modes 2300,
		// 2400, 2500, 2600 and 2700 are queued at once. Any other combination is only stored and
		// shown.
		if (msgmode == 2000) {
			if (msgtype == 0 || msgtype == 5) {
				SendMessage(item);
			} else if (msgtype == 2) {
				// 是图片时开始上传
				String filepath = item.getFilepath();
				File file = new File(filepath);
				// The upload gets a fresh UUID file name, separate from the local path.
				String filename = Utils.getUUID() + ".jpg";
				item.setStreamfile(filename);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only the image bounds are decoded, to record width and height; in this mode
				// decodeFile normally returns null, hence the null check before recycle.
				options.inJustDecodeBounds = true;
				Bitmap btmap = BitmapFactory.decodeFile(filepath, options);
				item.setWidth(options.outWidth);
				item.setHeight(options.outHeight);
				if (btmap != null) {
					btmap.recycle();
				}
				// Sending continues in the handler: what 2 on success, what 3 on failure.
				SendFile(file, filename, item);
			}
		} else if (msgmode == 2300 || msgmode == 2400 || msgmode == 2700 || msgmode == 2500 || msgmode == 2600) {
			SendMessage(item);
		}
		// Delayed so the list has taken in the new row before scrolling.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				lv_message.setSelection(lv_message.getBottom());
			}
		}, 150);
	}

	/**
	 * Queued on the UDP client after 100 ms on the handler's thread. If queueing throws, the
	 * message is marked with send state 2 in memory and in the table, matched by msgid.
	 */
	private void SendMessage(final ChatModel item) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					UDPClientBase.getInstance(ChatActivity.this).addMsgToSendList(item);
				} catch (Exception e) {
					e.printStackTrace();
					item.setSendState(2);
					try {
						Dao<ChatModel, String> dao = DataHelper.getHelper(ChatActivity.this).getChatListDao();
						UpdateBuilder<ChatModel, String> updateBuilder = dao.updateBuilder();
						updateBuilder.where().eq("msgid", item.getMsgid());
						updateBuilder.updateColumnValue("sendState", 2);
						updateBuilder.update();
					} catch (SQLException e2) {
						e2.printStackTrace();
					}
				}
			}
		}, 100);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled picker, are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == requestCode_xiangji) {
				// 相机传回,图片处理
				if (photoFile.exists() && ImageUtils.doXuanZhuanSave(photoFile, photoFile, 80)) {
					ChatModel item = new ChatModel();
					item.setFilepath(photoFile.getPath());
					SendMessageLoacal(item, 2000, 2);
				} else {
					Utils.toast(this, "图片不可用");
				}
			} else if (requestCode == requestCode_phone) {
				// The gallery file is resolved to a path and processed into a new timestamped copy
				// in the image folder, leaving the original unchanged.
				Uri photo = data.getData();
				String thePath = Utils.getPath(this, photo);
				photoFile = new File(thePath);
				String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
				File newFile = new File(FilePathUtils.getImagePath(), filename);
				if (photoFile.exists() && ImageUtils.doXuanZhuanSave(photoFile, newFile, 80)) {
					ChatModel item = new ChatModel();
					item.setFilepath(newFile.getPath());
					SendMessageLoacal(item, 2000, 2);
				} else {
					Utils.toast(this, "图片不可用");
				}
			} else if (requestCode == requestCode_map) {
				// The location comes from the values in Define, not from the returned intent.
				ChatModel item = new ChatModel();
				item.setShopname(Define.myShopName);
				item.setLocation(Define.myGpsAddress);
				item.setLat(String.valueOf(Define.latitude));
				item.setLng(String.valueOf(Define.longitude));
				SendMessageLoacal(item, 2000, 5);
			} else if (requestCode == requestCode_zengsong) {
				if (data != null) {
					// The first selected entry becomes a mode 2500 message; the same pattern below
					// gives 2600 and 2700.
					returnSeletedList = (ArrayList<DouDouList>) data.getSerializableExtra("seleted_value");
					ChatModel item = new ChatModel();
					item.setPieceid(returnSeletedList.get(0).getPieceid());
					item.setObjectname(returnSeletedList.get(0).getObjectname());
					item.setShopname(returnSeletedList.get(0).getShopname());
					SendMessageLoacal(item, 2500, -1);
				}
			} else if (requestCode == requestCode_souyao) {
				if (data != null) {
					returnSeletedList = (ArrayList<DouDouList>) data.getSerializableExtra("seleted_value");
					ChatModel item = new ChatModel();
					item.setPieceid(returnSeletedList.get(0).getPieceid());
					item.setObjectname(returnSeletedList.get(0).getObjectname());
					item.setShopname(returnSeletedList.get(0).getShopname());
					SendMessageLoacal(item, 2600, -1);
				}
			} else if (requestCode == requestCode_woqingke) {
				if (data != null) {
					returnSeletedList = (ArrayList<DouDouList>) data.getSerializableExtra("seleted_value");
					ChatModel item = new ChatModel();
					item.setShopname(returnSeletedList.get(0).getShopname());
					SendMessageLoacal(item, 2700, -1);
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions 0 to 7 map to the menu entries; any other position only shows a toast.
		if (position == 0) {
			Intent intent = new Intent();
			intent.setType("image/*");
			// From API 19 the document picker is used; earlier versions use ACTION_GET_CONTENT.
			if (Build.VERSION.SDK_INT < 19) {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			} else {
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			}
			startActivityForResult(intent, requestCode_phone);
		} else if (position == 1) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
			// The camera is told to write to this timestamped file, which the camera result branch
			// reads.
			photoFile = new File(FilePathUtils.getImagePath(), filename);
			Uri photoUri = Uri.fromFile(photoFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, requestCode_xiangji);
		} else if (position == 2) {
			Intent intent = new Intent();
			intent.setClass(this, ShopMapActivity.class);
			intent.putExtra("index", "chat");
			startActivityForResult(intent, requestCode_map);
			overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
		} else if (position == 3) {
			Intent intent = new Intent();
			intent.setClass(this, MyChatDouDouActivity.class);
			intent.putExtra("friendMemberId", friendMemberid);
			intent.putExtra("top_index", "0");
			intent.putExtra("OpenMode", "0");
			startActivityForResult(intent, requestCode_zengsong);
			overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
		} else if (position == 4) {
			Intent intent = new Intent();
			intent.setClass(this, MyChatDouDouActivity.class);
			intent.putExtra("friendMemberId", friendMemberid);
			intent.putExtra("top_index", "0");
			intent.putExtra("OpenMode", "1");
			startActivityForResult(intent, requestCode_souyao);
			overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
		} else if (position == 5) {
			// Positions 5 and 6 send an empty item straight away with mode 2300 or 2400.
			ChatModel item = new ChatModel();
			SendMessageLoacal(item, 2300, -1);
		} else if (position == 6) {
			ChatModel item = new ChatModel();
			SendMessageLoacal(item, 2400, -1);
		} else if (position == 7) {
			Intent intent = new Intent();
			intent.setClass(this, MyChatDouDouActivity.class);
			// Passes the user's own id as friendMemberId, and no OpenMode extra.
			intent.putExtra("friendMemberId", Define.getCurMemberId(this));
			intent.putExtra("top_index", "1");
			startActivityForResult(intent, requestCode_woqingke);
			overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
		} else {
			Utils.toast(this, "当前功能还不能支持，请等待");
		}
		// The grid is showing whenever one of its items is clicked, so this call hides it.
		ClickMenu();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every what code expects a ChatModel in msg.obj.
			final ChatModel cur = (ChatModel) msg.obj;
			if (msg.what == 1) {
				// 重新发送
				reSend(cur);
			} else if (msg.what == 2) {
				// 文件上传成功，发送消息
				SendMessage(cur);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						lv_message.setSelection(lv_message.getBottom());
					}
				}, 100);

			} else if (msg.what == 3) {
				// 文件上传失败
				cur.setSendState(2);
				try {
					Dao<ChatModel, String> dao = DataHelper.getHelper(ChatActivity.this).getChatListDao();
					UpdateBuilder<ChatModel, String> updateBuilder = dao.updateBuilder();
					updateBuilder.where().eq("msgid", cur.getMsgid());
					updateBuilder.updateColumnValue("sendState", 2);
					updateBuilder.update();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			} else if (msg.what == 4) {
				// 从数据库删除该消息
				try {
					// Removes only the stored row; list is left unchanged.
					Dao<ChatModel, String> dao = DataHelper.getHelper(ChatActivity.this).getChatListDao();
					DeleteBuilder<ChatModel, String> deleteBuilder = dao.deleteBuilder();
					deleteBuilder.where().eq("msgid", cur.getMsgid());
					deleteBuilder.delete();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 5) {
				// 一些接口调用
				int msgmode = cur.getMsgmode();
				// Mode 2500 sends from the friend's id to the user's id; mode 2600 reverses the
				// two.
				if (msgmode == 2500) {
					String memberId = cur.getFriendMemberId();
					String intendmemberid = cur.getMyMemberId();
					String piecearray = cur.getPieceid();
					DoZengSong(cur, memberId, intendmemberid, piecearray);
				} else if (msgmode == 2600) {
					String memberId = cur.getMyMemberId();
					String intendmemberid = cur.getFriendMemberId();
					String piecearray = cur.getPieceid();
					DoZengSong(cur, memberId, intendmemberid, piecearray);
				}
			} else if (msg.what == 6) {

				// Opens the picker under requestCode_zengsong, so its result is sent as a mode
				// 2500 message.
				Intent intent = new Intent();
				intent.setClass(ChatActivity.this, MyChatDouDouActivity.class);
				intent.putExtra("top_index", "0");
				intent.putExtra("edit_index", 2);
				intent.putExtra("friendMemberId", curMemberId);
				ChatActivity.this.startActivityForResult(intent, requestCode_zengsong);
				overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}
			// Returning false lets Handler.handleMessage run as well, which does nothing in a
			// plain Handler.
			return false;
		}
	});

	/**
	 * The old stored row is deleted and the send path runs again with the same mode and type, so
	 * the message gets a new msgid and timestamp.
	 */
	private void reSend(final ChatModel cur) {
		try {
			Dao<ChatModel, String> dao = DataHelper.getHelper(this).getChatListDao();
			DeleteBuilder<ChatModel, String> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("msgid", cur.getMsgid());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		SendMessageLoacal(cur, cur.getMsgmode(), cur.getMsgtype());
	}

	private void SendFile(File file, String FileName, final ChatModel item) {
		// Success and failure go through the handler so the follow-up runs on its thread; progress
		// is passed straight to the item's own listener, if it has one.
		Define.ChatSendFile(this, file, FileName, new ChatSendFileListener() {

			@Override
			public void SendSuccess() {

				Message message = handler.obtainMessage();
				message.what = 2;
				message.obj = item;
				handler.sendMessage(message);
			}

			@Override
			public void SendProgress(int Lenght, int total) {
				onFileUploadChangedListner listner = item.getLoadlistner();
				if (listner != null) {
					listner.doProgressChanged(Lenght, total);
				}
			}

			@Override
			public void SendFail() {

				Message message = handler.obtainMessage();
				message.what = 3;
				message.obj = item;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public void doKeJianChanged(String friendMemberid, int isdoudoubrowse) {
		// equals is case-sensitive and the field was upper-cased, so the caller's id must be
		// upper-case to match.
		if (friendMemberid.equals(this.friendMemberid)) {
			cur.setIsopenbrowse(isdoudoubrowse);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void doBeiZhuChanged(String friendMemberid, String name) {
		// An empty new display name falls back to the nickname in the title.
		if (friendMemberid.equals(this.friendMemberid)) {
			cur.setDisplayname(name);
			if (!TextUtils.isEmpty(name)) {
				viewTitle.setTitle(name);
			} else {
				viewTitle.setTitle(cur.getNickname());
			}
		}
	}

	@Override
	public void doDeleteChatHistory(String friendMemberId) {
		// The argument is ignored. Resetting startRow makes the next pull-down report that the top
		// has been reached instead of querying.
		startRow = 0;
		list.clear();
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefresh() {
		int index = 0;
		if (startRow <= 0) {
			Utils.toast(this, "已经到顶了!");
		} else {
			ArrayList<ChatModel> value = null;
			long limit = 5;
			if (startRow < limit) {
				limit = startRow;
				startRow = 0;
			} else {
				startRow -= limit;
			}

			// index is the number of rows prepended; scrolling to it keeps the previously top
			// message in view.
			index = (int) limit;
			try {
				Dao<ChatModel, String> dao = DataHelper.getHelper(this).getChatListDao();
				QueryBuilder<ChatModel, String> queryBuilder = dao.queryBuilder();
				Where<ChatModel, String> where = queryBuilder.where();
				where.and(where.eq("myMemberId", curMemberId), where.eq("friendMemberId", friendMemberid));
				queryBuilder.orderBy("uid", true);
				queryBuilder.offset(startRow);
				queryBuilder.limit(limit);
				value = (ArrayList<ChatModel>) queryBuilder.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (value != null) {
				list.addAll(0, value);
				adapter.setLastShowTimeIndex(0);
				adapter.notifyDataSetChanged();
				final int theIndex = index;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						lv_message.setSelection(theIndex);
					}
				}, 100);
			}
		}
		// Called on every path so the refresh header always closes.
		lv_message.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}

	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ChatModel item = null;
			if ("action.renrenapp.chat_message_in".equals(intent.getAction())) {
				item = (ChatModel) intent.getSerializableExtra("chat_message");
				// Upper-cased the same way as the field, so only this friend's messages are added.
				String friendMemberId = item.getFriendMemberId().toUpperCase(Locale.getDefault());
				String msgid = item.getMsgid();
				if (friendMemberId.equals(friendMemberid)) {
					boolean isExist = false;
					int size = list.size();
					if (size > 0) {
						// 只检查最后几条消息是否已存在
						for (int i = size - 1; i > size - 10; i--) {
							// Stops early when the list has fewer than nine entries.
							if (i < 0) {
								break;
							}
							ChatModel curModel = list.get(i);
							String curUUID = curModel.getMsgid();
							if (curUUID.equals(msgid)) {
								isExist = true;
								break;
							}
						}
					}
					if (!isExist) {
						list.add(item);
						adapter.notifyDataSetChanged();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								lv_message.setSelection(lv_message.getBottom());
							}
						}, 100);

					}
				}
			} else if ("action.renrenapp.chat_delete_me".equals(intent.getAction())) {
				// Either delete event closes the chat.
				Utils.toast(ChatActivity.this, "对方已经把你删除");
				thisFinish();
			} else if ("action.renrenapp.chat_delete_friend".equals(intent.getAction())) {
				Utils.toast(ChatActivity.this, "对方已经不是你好友了");
				thisFinish();
			} else if ("action.renrenapp.chat_message_do_my_biaoqing".equals(intent.getAction())
					|| "action.renrenapp.chat_message_do_biaoqing".equals(intent.getAction())) {
				item = (ChatModel) intent.getSerializableExtra("chat_message");
				String Msgid = item.getMsgid();
				// The user's own reaction is matched by its msgid; the friend's reply is matched
				// by the original message id it carries.
				if ("action.renrenapp.chat_message_do_biaoqing".equals(intent.getAction())) {
					Msgid = item.getOriginalmsgid();
				}
				int size = list.size();
				for (int i = size - 1; i >= 0; i--) {
					ChatModel cur = list.get(i);
					if (Msgid.equals(cur.getMsgid())) {
						cur.setAnswer(item.getAnswer());
						adapter.notifyDataSetChanged();
						break;
					}
				}

				int msgmode = item.getMsgmode();
				int answer = item.getAnswer();
				Intent curintent = new Intent();
				curintent.setClass(context, VideoSurfaceActivity.class);
				// Modes 2300 or 2310 open the video screen with playIndex 1 for answer 1 and 0 for
				// answer 2; modes 2400 or 2410 open it only for answer 1, with playIndex 0.
				if (msgmode == 2300 || msgmode == 2310) {
					if (answer == 1) {
						curintent.putExtra("playIndex", 1);
						startActivity(curintent);
					} else if (answer == 2) {
						curintent.putExtra("playIndex", 0);
						startActivity(curintent);
					}
				} else if ((msgmode == 2400 || msgmode == 2410) && answer == 1) {
					curintent.putExtra("playIndex", 0);
					startActivity(curintent);
				}

			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要删除吗");
		builder.setTitle("提示");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Subtracts one from the list-view position to get the index into list. The row
				// leaves the screen first, then the stored copy is deleted by msgid.
				ChatModel item = list.remove(position - 1);
				adapter.notifyDataSetChanged();
				try {
					Dao<ChatModel, String> dao = DataHelper.getHelper(ChatActivity.this).getChatListDao();
					DeleteBuilder<ChatModel, String> deleteBuilder = dao.deleteBuilder();
					deleteBuilder.where().eq("msgid", item.getMsgid());
					deleteBuilder.delete();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/**
	 * Posts the two member ids and a one-element piece array. On success a reply with answer 1 is
	 * sent; on failure the rows are only redrawn.
	 */
	private void DoZengSong(final ChatModel item, String MemberID, String intendmemberid, String piecearray) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, Object> dataParams = new HashMap<String, Object>();
		dataParams.put("memberid", MemberID);
		dataParams.put("intendmemberid", intendmemberid);
		String[] piecearrays = new String[] { piecearray };
		dataParams.put("piecearray", piecearrays);
		HttpPost("操作中，稍等...", true, DataState.class, NetMethodName.MEMBER_GIVEPIECEA, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String responseString,
							DataState response) {
						doClickKiss(item, 1);

					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						adapter.notifyDataSetChanged();
					}

				});
	}

	/**
	 * Builds the reply from a deep copy of the original, or an empty item if copying fails. It
	 * gets a new msgid and links back through originalmsgid. Modes 2300, 2400, 2500 and 2600
	 * become 2310, 2410, 2510 and 2610, and any other mode is kept. The reply is queued without
	 * being saved or shown.
	 */
	private void doClickKiss(ChatModel cur, int answer) {
		ChatModel item = null;
		try {
			item = (ChatModel) cur.deepCopy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item == null) {
			item = new ChatModel();
		}
		item.setMsgid(Utils.getUUID());
		item.setOriginalmsgid(cur.getMsgid());
		if (cur.getMsgmode() == 2300) {
			item.setMsgmode(2310);
		} else if (cur.getMsgmode() == 2400) {
			item.setMsgmode(2410);
		} else if (cur.getMsgmode() == 2500) {
			item.setMsgmode(2510);
		} else if (cur.getMsgmode() == 2600) {
			item.setMsgmode(2610);
		}
		item.setAnswer(answer);
		try {
			UDPClientBase.getInstance(this).addMsgToSendList(item);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
