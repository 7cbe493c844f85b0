/*
 * Drives a settings screen with two short lists and an account button. IniView binds the title
 * bar, both lists and the button, so it must run before IniLister and IniData, which use them.
 * IniData measures the cache folders, builds the rows from the two string-resource arrays and
 * picks the button label from the shared login flag. Row taps in onItemClick open the login,
 * password, feedback, about or version screens, or clear caches on a worker thread that reports
 * back through the handler. LoginChanged relabels the button when the login state changes.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.AdapterView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.MyShowAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.ListViewForScrollView;
import com.telrimex.renrenpinapp.lister.onClearCacheCompleteListner;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.MyShowList;
import com.telrimex.renrenpinapp.utils.AppShortCutUtil;
import com.telrimex.renrenpinapp.utils.FilePathUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TitleView viewTitle;

	private AppCompatButton bt_exit;

	private ListViewForScrollView lv1, lv2;

	/**
	 * Row order here fixes the positions that onItemClick tests for lv1: 0 opens login or password
	 * change, and 1 clears the cache and shows its size.
	 */
	private static final int[] name1 = { R.string.setting_text1,
			R.string.setting_text2 };

	/**
	 * Positions for lv2 in onItemClick: 0 is the feedback page, 1 the about screen, 2 the version
	 * check.
	 */
	private static final int[] name2 = { R.string.setting_text3,
			R.string.setting_text4, R.string.about_value3 };

	private ArrayList<MyShowList> list1, list2;

	private MyShowAdapter adapter1, adapter2;

	private String sizeCash;

	/**
	 * Index 0, the download folder, counts toward the shown cache size but is skipped by the clear
	 * loop, which starts at index 1.
	 */
	private final String[] picCachePath = {
			FilePathUtils.getDownloadPath(), FilePathUtils.getImagePath(),
			FilePathUtils.getMainRootPath() + "/.pic",
			FilePathUtils.getLogPath()
	};

	/**
	 * Created in IniData on the thread that runs it, so runnables posted from the cleaning worker
	 * run back on that thread's looper for UI work.
	 */
	private Handler handler;

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.setting);

		lv1 = (ListViewForScrollView) mView.findViewById(R.id.lv1);
		lv2 = (ListViewForScrollView) mView.findViewById(R.id.lv2);
		bt_exit = (AppCompatButton) mView.findViewById(R.id.bt_exit);
	}

	@Override
	protected void IniLister() {
		lv1.setOnItemClickListener(this);
		lv2.setOnItemClickListener(this);
		bt_exit.setOnClickListener(this);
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
		handler = new Handler();
		// Must run before the rows are built, because the second lv1 row reads sizeCash as its
		// right-hand text.
		getCacheCapacitance();
		list1 = new ArrayList<>();
		for (int i = 0; i < name1.length; i++) {
			MyShowList item = new MyShowList();
			item.setName(getResources().getString(name1[i]));
			if (i == 1) {
				item.setRightName(sizeCash);
			}
			list1.add(item);
		}
		list2 = new ArrayList<>();
		for (int i = 0; i < name2.length; i++) {
			MyShowList item = new MyShowList();
			item.setName(getResources().getString(name2[i]));
			list2.add(item);
		}
		adapter1 = new MyShowAdapter(this, list1);
		adapter2 = new MyShowAdapter(this, list2);
		lv1.setAdapter(adapter1);
		lv2.setAdapter(adapter2);
		// The label reflects the login flag at load time; LoginChanged updates it later.
		if (Define.isLogined) {
			bt_exit.setText("退出账号");
		} else {
			bt_exit.setText("登录账号");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_exit:
			// When logged in, the button signs out and closes the screen. Otherwise the login
			// screen opens and this one stays, so LoginChanged can relabel the button afterwards.
			if (Define.isLogined) {
				LoginOut();
				Define.LoginOut(this, null);
				thisFinish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 获取缓存大小
	 */
	private void getCacheCapacitance() {
		long totleSpace = 0;
		// Only files directly inside each directory are summed. Nested directories are not walked,
		// and a path that cannot be listed (a file, or no storage access) counts nothing.
		for (String filePath : picCachePath) {
			File fileDirect = new File(filePath);

			if (fileDirect.exists()) {
				File[] fileList = fileDirect.listFiles();
				for (int i = 0; fileList != null && i < fileList.length; i++) {
					totleSpace = totleSpace + fileList[i].length();
				}
			}
		}
		sizeCash = FormetFileSize(totleSpace);
	}

	/**
	 * Picks the largest binary unit not above the value and keeps two decimals. For example, 1536
	 * bytes is 1536 / 1024 = 1.5, formatted as " 1.50Kb", and 500 bytes gives " 500.00B". Zero
	 * returns " 0B" without using the pattern. Every result starts with a space.
	 */
	private String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			fileSizeString = "0B";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "Kb";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "Mb";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "Gb";
		}
		return " " + fileSizeString;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == lv1) {
			if (position == 0) {
				Intent intent = new Intent();
				if (!Define.isLogined) {
					intent.setClass(this, LoginActivity.class);
				} else {
					intent.setClass(this, UpdatePassActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);

			} else if (position == 1) {
				// The dialog stays up until the posted runnable below cancels it, after all
				// cleaning steps have finished.
				showProgressDialog("清理中...");
				new Thread(new Runnable() {
					public void run() {
						ImageLoader.getInstance().clearDiskCache();
						ImageLoader.getInstance().clearMemoryCache();
						DataHelper.getHelper(SettingActivity.this)
								.ClearAllTable();
						// Like the size scan, only direct child files are deleted; subfolders are
						// not entered.
						for (int i = 1; i < picCachePath.length; i++) {
							File fileDirect = new File(picCachePath[i]);
							if (fileDirect.exists()) {
								File[] files = fileDirect.listFiles();
								for (int j = 0; files != null && j < files.length; j++) {
									files[j].delete();
								}
							}
						}
						AppShortCutUtil.resetBadgeCount(SettingActivity.this);
						// Listener callbacks, dismissing the dialog and the toast are posted to
						// the handler because they touch the UI while this code runs on the worker
						// thread. Null entries in the shared listener list are skipped.
						handler.post(new Runnable() {
							@Override
							public void run() {
								int size = Define.clearCacheListner.size();
								for (int i = 0; i < size; i++) {
									onClearCacheCompleteListner Listner = Define.clearCacheListner
											.get(i);
									if (Listner != null) {
										Listner.ClearCacheComplete();
									}
								}
								cancelProgressDialog();
								Utils.toast(SettingActivity.this, "清理成功");
							}
						});
					}
				}).start();
			}
		} else if (parent == lv2) {
			if (position == 0) {
				// Called before Define.member is read for the two query values.
				Define.getCurMember(this);
				HashMap<String, String> urlParams = new HashMap<>();
				urlParams.put("MemberID",Define.member.getMembercode());
				urlParams.put("NickName",Define.member.getNickname());
				// index puts an ampersand before every pair but the first. Values are URI-encoded
				// while keys are appended as written, and HashMap gives no fixed pair order.
				int index = 0;
				StringBuilder sbp = new StringBuilder();
				sbp.append("http://feedback.example/Feedback.aspx");
				sbp.append("?");
				for (Map.Entry<String, String> entry : urlParams
						.entrySet()) {
					String pKey = entry.getKey();
					String pValue = entry.getValue();
					if (index != 0) {
						sbp.append("&");
					}
					sbp.append(pKey);
					sbp.append("=");
					sbp.append(Uri.encode(pValue));
					index++;
				}
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.URL_VAUE, sbp.toString());
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			} else if (position == 1) {
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_enter_animation,
						R.anim.activity_start_exit_animation);
			} else if (position == 2) {
				// While an app download is running, the download dialog is shown instead of
				// starting another version check.
				if (Define.isAppDowning) {
					ShowDownDialog();
				} else {
					getNewVersion(true);
				}
			}
		}

	}

	/**
	 * 关闭该页面
	 */
	@Override
	protected void thisFinish() {
		// Plays the finish animation pair after finish(). Used by the title bar's left button and
		// after logging out.
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	@Override
	public void LoginChanged(int type) {
		// Type 1 shows the log-out label and type 2 the log-in label; any other value leaves the
		// text as it is.
		if (type == 1) {
			bt_exit.setText("退出账号");
		} else if (type == 2) {
			bt_exit.setText("登录账号");
		}
	}
}
