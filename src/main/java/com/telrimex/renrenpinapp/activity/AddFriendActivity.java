/*
 * Friend-request screen for the user passed in as a serialized FansList under TAG_INFO. It shows
 * that user's avatar, nickname, sex badge and age, and lists preset greetings that fill the
 * message box when tapped. The title bar's right button builds a ChatModel addressed to that user
 * and queues it with UDPClientBase. The screen closes once queuing succeeds and stays open with a
 * toast if queuing throws.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.AddFriendListAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class AddFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	public final static String TAG_INFO = "info";
	
	/**
	 * Preset greetings; onItemClick indexes this array by list position, so the adapter must show
	 * them in the same order.
	 */
	public final static String[] values = {"嗨，是你？","我觉得你很赞，能聊聊吗？","我有你需要的碎片！","想和你交换一个碎片！"};
	
	private TitleView viewTitle;//标题栏
	
	private AppCompatTextView tv_name,tv_age;
	private ImageView iv_sex;
	private AppCompatEditText et_input;
	private ListView lv_show;
	private CustomImageView iv_head;
	private LinearLayout ll_sex;
	
	private DisplayImageOptions optionsHead;
	
	private AddFriendListAdapter adapter;
	
	private FansList cur;
	
	@Override
	protected Object getContentViewId() {
		// The user to add is read before the layout is returned; when the extra is absent, cur
		// stays null and the screen toasts and closes.
		Intent intent = getIntent();
		if(intent!=null){
			cur = (FansList) intent.getSerializableExtra(TAG_INFO);
		}
		if(cur==null){
			Utils.toast(AddFriendActivity.this, "获取用户信息失败，请重试~");
			thisFinish();
		}
		return R.layout.activity_addfriend;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.add_friend);
		viewTitle.setShowRight(true);
		viewTitle.setRightName(R.string.add_send);
		
		tv_name = (AppCompatTextView) findViewById(R.id.tv_name);
		tv_age = (AppCompatTextView) findViewById(R.id.tv_age);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		et_input = (AppCompatEditText) findViewById(R.id.et_input);
		lv_show = (ListView) findViewById(R.id.lv_show);
		iv_head = (CustomImageView) findViewById(R.id.iv_head);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		
		// The default head drawable shows while loading, for an empty URI and on failure; avatars
		// are cached on disk only, not in memory.
		optionsHead = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_head)
		.showImageForEmptyUri(R.drawable.ic_head)
		.showImageOnFail(R.drawable.ic_head)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	protected void IniLister() {
		lv_show.setOnItemClickListener(this);
		viewTitle.setListner(new onTitleListner() {
			
			@Override
			public void RightClick() {
				//向后台发送消息
				String misgid = Utils.getUUID();
				int msgmode = 2100;
				String tomidUser = cur.getFriendid();
				// Seconds, not milliseconds: for example, 1234567890123 ms becomes 1234567890.
				long timestampUser = System.currentTimeMillis() / 1000l;
				ChatModel item = new ChatModel();
				item.setMsgid(misgid);
				item.setMsgmode(msgmode);
				item.setMyMemberId(Define.getCurMemberId(AddFriendActivity.this));
				item.setFriendMemberId(tomidUser);
				item.setHead(Define.member.getBiglogo());
				// The typed or picked text, trimmed; it is empty if the box was left blank.
				item.setMessage(et_input.getText().toString().trim());
				item.setFromtype(1);	//代表消息是我发出去的
				item.setTimestamp(timestampUser);
				item.setNickname(Define.member.getNickname());
				item.setFriendHead(cur.getBiglogo());
				item.setFriendNickname(cur.getNickname());
				// Finishing only after the queue call returns means an exception keeps the screen
				// and its text for another try.
				try{
					UDPClientBase.getInstance(AddFriendActivity.this).addMsgToSendList(item);
					Utils.toast(AddFriendActivity.this, "已发送请求");
					thisFinish();
				}catch(Exception e){
					Utils.toast(AddFriendActivity.this, "添加失败，请重试");
					e.printStackTrace();
				}
			}
			
			@Override
			public void LeftClick() {
				thisFinish();
			}
		});
	}

	@Override
	protected void IniData() {
		adapter = new AddFriendListAdapter(AddFriendActivity.this, values);
		lv_show.setAdapter(adapter);
		String head = cur.getBiglogo();
		// An empty avatar path falls back to the default drawable; otherwise the path is appended
		// to the image server base.
		if(TextUtils.isEmpty(head)){
			iv_head.setImageResource(R.drawable.ic_head);
		}else{
			ImageLoader.getInstance().displayImage("http://img.example:50580/"+head, iv_head, optionsHead);
		}
		tv_name.setText(cur.getNickname());
		
		int sex = cur.getSex();
		// 0 selects the female badge and 1 the male one; any other value leaves the layout's own
		// icon and background.
		if(sex==0){
			iv_sex.setImageResource(R.drawable.ic_sex_woman);
			ll_sex.setBackgroundResource(R.drawable.shape_girl_background);
		}else if(sex==1){
			iv_sex.setImageResource(R.drawable.ic_sex_man);
			ll_sex.setBackgroundResource(R.drawable.shape_boy_background);
		}
		String birthday  = cur.getBirthday();
		// An empty birthday shows age 0; otherwise it must be a numeric seconds timestamp, because
		// it is parsed with Long.valueOf and compared with the current time in seconds.
		if(TextUtils.isEmpty(birthday)){
			tv_age.setText("0");
		}else{
			String year = DateUtils.yearsBetween(Long.valueOf(birthday), System.currentTimeMillis()/1000l);
			tv_age.setText(year);
		}
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Replaces whatever was typed with the chosen greeting.
		et_input.setText(values[position]);
	}
}
