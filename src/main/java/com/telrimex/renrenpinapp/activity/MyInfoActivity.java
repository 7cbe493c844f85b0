/*
 * Shows and edits the current member's profile: a grid of profile photos ending in an add tile,
 * and a seven-row list of nickname, sex, age, signature, constellation, monthly salary and city.
 * IniData fills the grid from the local photo table and builds the rows from the shared
 * Define.member. It then calls GetPhotoData, which replaces the grid with the server's list and
 * rewrites the local table. Row edits go through an input dialog, a choice dialog, a date picker
 * or the city picker, and each ends in updateInfo. New photos from the camera or gallery join two
 * parallel queues and are uploaded one at a time, each reply starting the next.
 */
package com.telrimex.renrenpinapp.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.FriendListAdapter2;
import com.telrimex.renrenpinapp.adapter.MyInfoGridAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.dialog.InputDialog;
import com.telrimex.renrenpinapp.lister.onShowPhotoDeleteCallbackListner;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.CityList;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.FriendList2;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.model.PhotoShowModel;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.telrimex.renrenpinapp.utils.FilePathUtils;
import com.telrimex.renrenpinapp.utils.ImageUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles item clicks for both the photo grid and the info list, takes dates from the birthday
 * picker, and takes delete callbacks from PhotoShowActivity through the static listener set in
 * startPhotoShow.
 */
public class MyInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener, onShowPhotoDeleteCallbackListner
{
	/**
	 * Caps photoList at 10 entries, add tile included: 9 photos plus the tile make 10, while 10
	 * photos leave no room for the tile.
	 */
	private int maxPhotoCount = 10;
	private TitleView viewTitle;
	private GridView gv_show;
	private ListView lv_info;
	/**
	 * Backs the grid; when isAddShow is true, its last entry is the add tile (fromType 2), not a
	 * photo.
	 */
	private ArrayList<PhotoShowModel> photoList;
	/**
	 * Upload queue, kept in step with photoIndexList: entry i is a pending photo and
	 * photoIndexList entry i is its position in photoList. The head entry is the one being
	 * uploaded.
	 */
	private ArrayList<PhotoShowModel> photoUpdateList;
	private ArrayList<Integer> photoIndexList;
	/**
	 * The chosen position picks camera (0) or gallery (1) in the grid's add dialog.
	 */
	private static final String[] mItems_photo = { "拍照", "相册选择" };
	/**
	 * The position chosen here is sent as the sex value and compared with member.getSex(), so the
	 * order must match those codes.
	 */
	private static final String[] mItems_sex = { "女", "男" };
	/**
	 * The chosen label itself is sent as the monthly salary and compared with the stored one.
	 */
	private static final String[] mItems_yuexing = { "2000元以下", "2000-5000元", "5000-8000元", "8000-10000元", "10000-20000元", "50000元以上", "100000元以上" };
	private File photoFile;
	private MyInfoGridAdapter photoAdapter;
	private Handler handler;
	private FriendListAdapter2 listAdapter;
	private ArrayList<FriendList2> list;
	/**
	 * Both labels go into the sex row's second value; %s is filled with the remaining change
	 * count.
	 */
	private static final String UPDATE_STATE_UN = "不可修改";
	private static final String UPDATE_STATE_CAN_COUNT = "还能修改%s次";
	/**
	 * Row labels; a row's position here is the position used in onItemClick and the index passed
	 * to updateInfo.
	 */
	private static final int[] name = { R.string.my_info_nicheng, R.string.my_info_xingbie, R.string.my_info_nianling, 
		R.string.my_info_qianming,  R.string.my_info_xingzuo, R.string.my_info_yuexing, R.string.my_info_diqu };
	/**
	 * Maps a row index to the server field name. Slot 4 is blank because the constellation is
	 * derived from the birthday and is never sent. Slot 7 holds the city name, which is sent
	 * together with slot 6.
	 */
	private static final String[] updateName = { "nickname", "sex", "birthday", "remark", "", "monthlysalary", "citycode", "cityname" };
	/**
	 * Birthday as seconds since the epoch in text form, or empty when unset; rows 2 and 4 and the
	 * date picker all read it.
	 */
	private String birthday = "";
	/**
	 * Set once any field save succeeds, so thisFinish can report RESULT_OK to the caller.
	 */
	private boolean isUpdated = false;
	/**
	 * Tells whether the last photoList entry is the add tile; click handling and startPhotoShow
	 * both depend on it.
	 */
	private boolean isAddShow = true;
	private final static int CITY_SELECTED_REQUESTCODE = 101;

	@Override
	protected Object getContentViewId()
	{
		return R.layout.activity_my_info;
	}

	@Override
	protected void IniView()
	{
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle(R.string.my_info);
		gv_show = (GridView) findViewById(R.id.gv_show);
		lv_info = (ListView) findViewById(R.id.lv_info);
	}

	@Override
	protected void IniLister()
	{
		gv_show.setOnItemClickListener(this);
		lv_info.setOnItemClickListener(this);
		viewTitle.setListner(new onTitleListner() {
			@Override
			public void RightClick()
			{

			}

			@Override
			public void LeftClick()
			{
				thisFinish();
			}
		});
	}

	@Override
	protected void IniData()
	{
		// Created on the main thread so the upload worker can post its HTTP call back to it.
		handler = new Handler();
		photoUpdateList = new ArrayList<PhotoShowModel>();
		photoIndexList = new ArrayList<Integer>();

		try
		{
			// Loads the cached photos of the current member; on SQL failure photoList stays null
			// and is replaced by an empty list below.
			photoList = (ArrayList<PhotoShowModel>) DataHelper.getHelper(this).getPhotoListDao().queryBuilder().where().eq("maintableid", Define.getCurMemberId(this)).query();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		if (photoList == null)
		{
			photoList = new ArrayList<PhotoShowModel>();
		}
		// Appends the add tile before the adapter first draws the grid.
		RushTopLastAdd();
		
		photoAdapter = new MyInfoGridAdapter(this, photoList);
		gv_show.setAdapter(photoAdapter);
		
		
		// The row loop reads Define.member directly, so it is loaded first when not cached.
		if(Define.member==null)Define.getCurMember(this);
		list = new ArrayList<FriendList2>();
		for (int i = 0; i < name.length; i++)
		{
			FriendList2 item = new FriendList2();
			item.setShowJian(true);
			item.setName(name[i]);
			if(i==0)
			{
				item.setValue(Define.member.getNickname());
			}else if(i==1)
			{
				item.setValue(Define.getSex(Define.member.getSex()));
				// A count of -1 shows no suffix, 0 shows "不可修改", and any other count, for example
				// 2, shows "还能修改2次".
				if(Define.member.getSexcount()!=-1)
				{
					if(Define.member.getSexcount()==0)
					{
						item.setValue2(UPDATE_STATE_UN);
					}else
					{
						item.setValue2(String.format(UPDATE_STATE_CAN_COUNT, Define.member.getSexcount()));
					}
				}
			}else if(i==2)
			{
				birthday = Define.member.getBirthday();
				// With no birthday the age row shows "0".
				if(TextUtils.isEmpty(birthday))
				{
					item.setValue("0");
				}else
				{
					// The birthday is in seconds, so the current time is also divided down to
					// seconds before the age is computed.
					long oldTime = Long.parseLong(birthday);
					String age = DateUtils.yearsBetween(oldTime, System.currentTimeMillis() / 1000);
					item.setValue(age);
				}
			}else if(i==3)
			{
				item.setValue(Define.member.getRemark());
			}else if(i==4)
			{
				birthday = Define.member.getBirthday();
				if(TextUtils.isEmpty(birthday))
				{
					item.setValue("");
				}else
				{
					long oldTime = Long.parseLong(birthday);
					// Seconds are turned into milliseconds for Date. Calendar months count from 0,
					// hence the +1: a birthday on 1 January gives month 1, day 1, which maps to
					// constellation1.
					Date date = new java.util.Date(oldTime*1000L);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					item.setValue(GetConstellation(cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)));
				}
			}else if(i==5)
			{
				item.setValue(Define.member.getMonthlysalary());
			}else if(i==6)
			{
				item.setValue(Define.member.getCityname());
			}
			
			list.add(item);
		}
		listAdapter = new FriendListAdapter2(this, list);
		lv_info.setAdapter(listAdapter);
		
		// The server fetch comes last, so the cached photos and the rows show while it runs.
		GetPhotoData();
	}
	
	@Override
	protected void thisFinish()
	{
		if(isUpdated)setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}
	
	/**
	 * Request codes for camera capture, gallery pick and the photo viewer.
	 */
	private final static int TAKE_PHONE = 0;
	private final static int FROM_PHONE = 1;
	private final static int EDIT_PHONE = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results that are not RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == TAKE_PHONE)
			{
				// The captured file is both source and target, so the processed image replaces the
				// capture; if processing fails, nothing is queued.
				if (ImageUtils.doXuanZhuanSave(photoFile, photoFile, 80))
				{
					String filePath = photoFile.toString();
					// A null item makes upLoadImagesView insert a new grid entry before the add
					// tile; the upload starts if the queue was empty.
					upLoadImagesView(null, filePath, Define.MIME_JPG);
					startUploadThread();
				} else
				{
					Utils.toast(this, "图片不可用");
				}
			} else if (requestCode == FROM_PHONE)
			{
				// The picked image is resolved to a file path and written to a new timestamp-named
				// file in the app image folder, and that copy is uploaded.
				Uri selectedImageUri = data.getData();
				String thePath = Utils.getPath(this, selectedImageUri);
				File OriginalFile = new File(thePath);
				String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
				File NewFile = new File(FilePathUtils.getImagePath(), filename);
				if (ImageUtils.doXuanZhuanSave(OriginalFile, NewFile, 80))
				{
					upLoadImagesView(null, NewFile.toString(), Define.MIME_JPG);
					startUploadThread();
				} else
				{
					Utils.toast(this, "图片不可用");
				}
			} else if (requestCode == EDIT_PHONE)
			{
				// startPhotoShow removed the add tile before opening the viewer; it is put back
				// here once the viewer returns with RESULT_OK.
				RushTopLastAdd();
			}else if(requestCode == CITY_SELECTED_REQUESTCODE)
			{
				CityList cur = (CityList) data.getSerializableExtra("City");
				if(cur!=null)
				{
					// Nothing is saved if the picked city has no code or the city did not change. A
					// member with no city yet takes any picked one.
					if(cur.getCitycode()==null)return;
					if(cur.getCitycode().equals(Define.member.getCitycode()))return;
					
					// Row 6 is the city; updateInfo gets both code and name for this index.
					int index = 6;
					list.get(index).setValue(cur.getCityname());
					listAdapter.notifyDataSetChanged();
					updateInfo(index, cur.getCitycode(),cur.getCityname());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the photo viewer at the tapped photo. The add tile is removed first, so viewer indices
	 * match photoList and DeletePhoto(index) removes the right entry.
	 */
	private void startPhotoShow(int curIndex)
	{
		if(isAddShow)
		{
			isAddShow = false;
			photoList.remove(photoList.size()-1);
		}
		
		Define.photoShowLists.clear();
		try
		{
			// A deep copy is used, so the filename prefixes below change only the viewer's list
			// and never photoList. If copying fails, the viewer is not opened and the add tile
			// stays removed.
			Define.photoShowLists = (ArrayList<PhotoShowModel>) Utils.deepCopy(photoList);
		} catch (IOException e)
		{
			Utils.toast(this, "图片错误");
			e.printStackTrace();
			return;
		} catch (ClassNotFoundException e)
		{
			Utils.toast(this, "图片错误");
			e.printStackTrace();
			return;
		}
		
		int size = Define.photoShowLists.size();
		for(int i=0;i<size;i++)
		{
			PhotoShowModel item = Define.photoShowLists.get(i);
			// Prefixes each stored filename with the photo server's base address, so the viewer
			// can load it.
			item.setFilename("http://photo.example:50580/" + item.getFilename());
			item.setShowDelete(true);
		}
		// Static hook through which the viewer calls DeletePhoto on this activity.
		PhotoShowActivity.showPhotoDeletListner = this;
		Intent intent = new Intent(this, PhotoShowActivity.class);
		intent.putExtra(PhotoShowActivity.CURRENT_INDEX, curIndex);
		startActivityForResult(intent, EDIT_PHONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent == gv_show)
		{
			// The add tile is always last, so a tap on the last position while isAddShow is true
			// means adding a photo.
			if (isAddShow && position == photoList.size()-1)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(mItems_photo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
							// The target file is kept in a field, because onActivityResult reads
							// it after the camera returns.
							photoFile = new File(FilePathUtils.getImagePath(), filename);
							Uri photoUri = Uri.fromFile(photoFile);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							startActivityForResult(intent, TAKE_PHONE);
						} else if (which == 1)
						{
							Intent intent = new Intent();
							intent.setType("image/*");
							// Below API 19 the picker uses GET_CONTENT, and from 19 on it uses
							// OPEN_DOCUMENT; both results are resolved by Utils.getPath.
							if (Build.VERSION.SDK_INT < 19)
							{
								intent.setAction(Intent.ACTION_GET_CONTENT);
							} else
							{
								intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
							}
							startActivityForResult(intent, FROM_PHONE);
						}
					}
				});
				builder.create().show();
			} else
			{
				// State 1 opens the viewer, state 0 means an upload is running, and any other
				// state does nothing.
				int state =photoList.get(position).getCurUpdateState(); 
				if(state==1)
				{
					startPhotoShow(position);
				}else if(state==0)
				{
					Utils.toast(this, "正在上传,请等待");
				}
			}
		}else if(parent==lv_info)
		{
			// The sex row is locked when no changes remain; -1 never locks it.
			if(position==1 && Define.member.getSexcount()==0)return;
			if(position==0 || position==3)
			{
				String Hint = "";
				if(position==0)
				{
					Hint = "请输入昵称~";
				}else if(position==3)
				{
					Hint = "请输入签名~";
				}
				// The dialog starts with the row's current text.
				String curValue = list.get(position).getValue();
				final InputDialog inputDialog = new InputDialog(this);
				inputDialog.show();
				inputDialog.setListner(new InputDialog.OnInputReturnListener(){

					@Override
					public void doRetunValue(String value)
					{
						if(inputDialog!=null && inputDialog.isShowing())inputDialog.dismiss();
						
						if (Define.member != null)
						{
							if(position==0)
							{
								// An unchanged value sends nothing; when Define.member is null the
								// check is skipped and the value is always sent.
								if (Define.member.getNickname().equals(value))return;
							}else if(position==3)
							{
								if (Define.member.getRemark().equals(value))return;
							}
						}
					
						list.get(position).setValue(value);
						listAdapter.notifyDataSetChanged();
						updateInfo(position,value);
					}});
				
				inputDialog.setInputSingleLine();
				// Nickname is limited to 10 characters and signature to 50.
				if(position==0)inputDialog.setInputMaxLength(10);
				else if(position==3)inputDialog.setInputMaxLength(50);
				inputDialog.setInputValue(curValue);
				inputDialog.setInputHint(Hint);
			}else if(position==1 || position==5)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String[] values = null;
				if(position==1)values = mItems_sex;
				else if(position==5)values = mItems_yuexing;
				
				builder.setItems(values, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String value = "";
						if(position==1)
						{
							// The picked index is sent as text and parsed back with
							// Integer.valueOf when the save succeeds.
							value = String.valueOf(which);
							if (Define.member != null && which==Define.member.getSex())return;
							
							list.get(position).setValue(mItems_sex[which]);
						}else if(position==5)
						{
							value = mItems_yuexing[which];
							if (Define.member != null && value.equals(Define.member.getMonthlysalary()))return;
							list.get(position).setValue(value);
						}
						
						listAdapter.notifyDataSetChanged();
						updateInfo(position,value);
					}
				});
				builder.create().show();
			}else if(position==2 || position==4)
			{
				if(TextUtils.isEmpty(birthday))
				{
					// With no birthday the picker opens at 1 January 2000; month 0 is January.
					DatePickerDialog dialog = new DatePickerDialog(MyInfoActivity.this, MyInfoActivity.this, 2000, 0, 1);
					dialog.show();
				}else
				{
					long oldTime = Long.parseLong(birthday);
					Date date = new java.util.Date(oldTime*1000L);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					DatePickerDialog dialog = new DatePickerDialog(MyInfoActivity.this, MyInfoActivity.this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					dialog.show();
				}
			}else if(position==6)
			{
				// The picked city comes back in onActivityResult under CITY_SELECTED_REQUESTCODE.
				Intent intent = new Intent(this, SelectCtiyActivity.class);
				startActivityForResult(intent, CITY_SELECTED_REQUESTCODE);
				overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
			}
		}
	}
	
	/**
	 * Maps a month (1 to 12) and day to one of twelve constellation strings using a cutoff day per
	 * month. For example, 20 March gives constellation3 and 21 March gives constellation4. After
	 * 21 December it wraps to constellation1, and a month outside 1 to 12 returns an empty string.
	 */
	public String GetConstellation(int month,int day)
	{
		String value = "";
		switch (month)
		{
		case 1:
			if (day <= 19)
				value = getResources().getString(R.string.constellation1);
			else
				value = getResources().getString(R.string.constellation2);
			break;
		case 2:
			if (day <= 18)
				value = getResources().getString(R.string.constellation2);
			else
				value = getResources().getString(R.string.constellation3);
			break;
		case 3:
			if (day <= 20)
				value = getResources().getString(R.string.constellation3);
			else
				value = getResources().getString(R.string.constellation4);
			break;
		case 4:
			if (day <= 19)
				value = getResources().getString(R.string.constellation4);
			else
				value = getResources().getString(R.string.constellation5);
			break;
		case 5:
			if (day <= 20)
				value = getResources().getString(R.string.constellation5);
			else
				value = getResources().getString(R.string.constellation6);
			break;
		case 6:
			if (day <= 21)
				value = getResources().getString(R.string.constellation6);
			else
				value = getResources().getString(R.string.constellation7);
			break;
		case 7:
			if (day <= 22)
				value = getResources().getString(R.string.constellation7);
			else
				value = getResources().getString(R.string.constellation8);
			break;
		case 8:
			if (day <= 22)
				value = getResources().getString(R.string.constellation8);
			else
				value = getResources().getString(R.string.constellation9);
			break;
		case 9:
			if (day <= 22)
				value = getResources().getString(R.string.constellation9);
			else
				value = getResources().getString(R.string.constellation10);
			break;
		case 10:
			if (day <= 23)
				value = getResources().getString(R.string.constellation10);
			else
				value = getResources().getString(R.string.constellation11);
			break;
		case 11:
			if (day <= 22)
				value = getResources().getString(R.string.constellation11);
			else
				value = getResources().getString(R.string.constellation12);
			break;
		case 12:
			if (day <= 21)
				value = getResources().getString(R.string.constellation12);
			else
				value = getResources().getString(R.string.constellation1);
			break;
		}
		return value;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		Calendar cal = Calendar.getInstance();
		// The chosen date at local midnight becomes the new birthday in seconds. The field changes
		// at once, while Define.member changes only after the server accepts it.
		cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		birthday = String.valueOf(cal.getTimeInMillis()/1000);
		
		String age = "0";
		if(!TextUtils.isEmpty(birthday))age = DateUtils.yearsBetween(Long.parseLong(birthday), System.currentTimeMillis() / 1000);
		list.get(2).setValue(age);
		// The constellation row is recomputed locally from the picked date, since only the
		// birthday is sent.
		list.get(4).setValue(GetConstellation(monthOfYear+1, dayOfMonth));
		listAdapter.notifyDataSetChanged();
		updateInfo(2,birthday);
	}
	
	/**
	 * Posts one profile field and, on success, copies it into Define.member and saves the member
	 * locally. value[0] is the field value; index 6 needs a second value, the city name.
	 */
	private void updateInfo(final int index,final String ... value)
	{
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		if(index==6)
		{
			dataParams.put(updateName[6], value[0]);
			dataParams.put(updateName[7], value[1]);
		}else
		{
			dataParams.put(updateName[index], value[0]);
		}
		HttpPost("信息修改中...", true, DataState.class, NetMethodName.MEMBER_CHANGEINFO, urlParams, dataParams, new MyTextHttpResponseHandler<DataState>(this) {
			@Override
			protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e)
			{

			}

			@Override
			protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data)
			{
				// Marks a change, so the caller gets RESULT_OK from thisFinish.
				isUpdated = true;
				if(index==0)
				{
					Define.member.setNickname(value[0]);
				}else if(index==1)
				{
					Define.member.setSex(Integer.valueOf(value[0]));
					
					// The remaining sex-change count drops only after the server accepts the
					// change, and it is clamped at 0. Example: 3 becomes 2 and shows "还能修改2次"; 1
					// becomes 0 and shows "不可修改". A count of -1 means no limit and stays.
					int count = Define.member.getSexcount();
					if(count!=-1)
					{
						--count;
						FriendList2 item = list.get(1);
						if(count<=0)
						{
							count = 0;
							item.setValue2(UPDATE_STATE_UN);
						}else
						{
							item.setValue2(String.format(UPDATE_STATE_CAN_COUNT, count));
						}
						listAdapter.notifyDataSetChanged();
						Define.member.setSexcount(count);
					}
				}else if(index==2)
				{
					Define.member.setBirthday(value[0]);
				}else if(index==3)
				{
					Define.member.setRemark(value[0]);
				}else if(index==5)
				{
					Define.member.setMonthlysalary(value[0]);
				}else if(index==6)
				{
					Define.member.setCitycode(value[0]);
					Define.member.setCityname(value[1]);
				}
				
				// The member is saved after its field is set; a SQL error is only printed, and the
				// success toast still shows.
				try
				{
					Dao<Member, String> dao = DataHelper.getHelper(MyInfoActivity.this).getMemberDao();
					dao.createOrUpdate(Define.member);
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
				Utils.toast(MyInfoActivity.this, "修改成功");
			}
		});
	}

	/**
	 * Queues a photo for upload. With a null item a new entry goes just before the add tile: for
	 * [A, B, +] of size 3 it lands at 2, giving [A, B, N, +], and 2 is queued. If that pushes the
	 * list past 10, the trailing tile is dropped. A non-null item is queued at its current
	 * position.
	 */
	private void upLoadImagesView(PhotoShowModel item, String filepath,String mime)
	{
		if(item==null)
		{
			int size = photoList.size();

			// 更新UI
			PhotoShowModel newItem = new PhotoShowModel();
			newItem.setFromType(0);// 未上传到服务器
			newItem.setFilename(filepath);
			newItem.setMime(mime);
			newItem.setShowDelete(true);
			photoList.add(size - 1, newItem);
			photoUpdateList.add(newItem);
			photoIndexList.add(size - 1);
			
			if (photoList.size() > maxPhotoCount)
			{
				photoList.remove(photoList.size() - 1);
				isAddShow = false;
			}
			
			// The grid child index is the list position minus the first visible position, so the
			// spinner appears on the new entry's cell.
			ProgressBar pb_waitting = (ProgressBar) gv_show.getChildAt(size - 1 - gv_show.getFirstVisiblePosition()).findViewById(R.id.pb_waitting);
			pb_waitting.setVisibility(View.VISIBLE);
			photoAdapter.notifyDataSetChanged();
		}else
		{
			photoUpdateList.add(item);
			photoIndexList.add(photoList.indexOf(item));
		}
	}

	private void startUploadThread()
	{
		// A thread is started only when the queue holds just the new upload. Otherwise an upload
		// is running, and its reply goes on with the queue.
		if (photoUpdateList.size() == 1)
		{
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					upLoadImages();
				}
			}).start();
		}
	}

	/**
	 * Fetches this member's photos (tag 1, group 1000). On success it replaces photoList and the
	 * member's rows in the local photo table, each marked fromType 1. A parse failure or empty
	 * dataset keeps the current grid.
	 */
	private void GetPhotoData()
	{
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Tag", "1");
		urlParams.put("GroupID", "1000");
		urlParams.put("Maintableid", Define.member.getMemberid());
		HttpGet("获取相册中...", true, DataState.class, NetMethodName.SYSTEM_GETPHOTOLIST, urlParams, new MyTextHttpResponseHandler<DataState>(this) {
			@Override
			protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e)
			{

			}

			@Override
			protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data)
			{
				List<PhotoShowModel> list = null;
				try
				{
					list = JSON.parseArray(data.getDataset(), PhotoShowModel.class);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (list == null)return;

				photoList.clear();
				// Cleared here so that RushTopLastAdd decides afresh whether the tile comes back.
				isAddShow = false;
				int size = list.size();
				try
				{
					String myMemberId = Define.getCurMemberId(MyInfoActivity.this);
					Dao<PhotoShowModel, String> dao = DataHelper.getHelper(MyInfoActivity.this).getPhotoListDao();
					DeleteBuilder<PhotoShowModel, String> deleteBuilder = dao.deleteBuilder();
					deleteBuilder.where().eq("maintableid", myMemberId);
					deleteBuilder.delete();

					for (int i = 0; i < size; i++)
					{
						PhotoShowModel item = list.get(i);
						item.setFromType(1);
						dao.create(list.get(i));
					}
					
					photoList.addAll(list);
					RushTopLastAdd();
					photoAdapter.notifyDataSetChanged();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Uploads the head of the queue. The file is read and Base64-encoded on the calling thread,
	 * then the HTTP post is handed to the main-thread handler. Each reply removes the head and
	 * calls this again while entries remain, so uploads run one at a time in queue order. An empty
	 * path or a missing file makes no request.
	 */
	private void upLoadImages()
	{
		final int showIndex = photoIndexList.get(0);
		final PhotoShowModel showItem = photoList.get(showIndex);
		final PhotoShowModel item = photoUpdateList.get(0);
		String filepath = item.getFilename();
		final String extname = item.getMime();
		if (!TextUtils.isEmpty(filepath) && (new File(filepath)).exists())
		{
			String uploadBuffer = Utils.fileToBase64(filepath);
		
			final HashMap<String, String> dataParams = new HashMap<String, String>();
			dataParams.put("maintableid", Define.member.getMemberid());
			dataParams.put("photodata", uploadBuffer);
			dataParams.put("photomode", "2");
			dataParams.put("extname", extname);
			dataParams.put("groupid", "1000");
			
			// State 0 makes a grid tap show the wait toast until the reply.
			showItem.setCurUpdateState(0);
			final HashMap<String, String> urlParams = new HashMap<String, String>();
			handler.post(new Runnable(){
				@Override
				public void run()
				{
					HttpPost(null, true, PhotoShowModel.class, NetMethodName.SYSTEM_UPLOADPHOTO, urlParams, dataParams, new MyTextHttpResponseHandler<PhotoShowModel>(MyInfoActivity.this) {
						@Override
						protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e)
						{
							Utils.toast(MyInfoActivity.this, "上传失败");
							
							// On failure the entry leaves the grid and both queues. Later queued
							// positions shift down by one: queued [2, 3] with 2 failing leaves
							// [2].
							ProgressBar pb_waitting = (ProgressBar) gv_show.getChildAt(showIndex - gv_show.getFirstVisiblePosition()).findViewById(R.id.pb_waitting);
							pb_waitting.setVisibility(View.GONE);
							photoUpdateList.remove(0);
							photoIndexList.remove(0);
							photoList.remove(showIndex);// 移除失败的
							// 排在它后面的照片前移一位
							for (int i = 0; i < photoIndexList.size(); i++)
								if (photoIndexList.get(i) > showIndex)
									photoIndexList.set(i, photoIndexList.get(i) - 1);
							photoAdapter.notifyDataSetChanged();
							dataParams.clear();
							if (photoUpdateList.size() > 0)
								upLoadImages();
						}

						@Override
						protected void toOnSuccess(int statusCode, Header[] headers, String response, PhotoShowModel data)
						{
							// The grid entry takes the server's filename, thumbnail and ids, and
							// is then saved to the local photo table.
							showItem.setCurUpdateState(1);
							showItem.setFilename(data.getFilename());
							showItem.setThumbnail(data.getThumbnail());
							showItem.setFromType(1);
							showItem.setListid(data.getListid());
							showItem.setMaintableid(data.getMaintableid());
							photoUpdateList.remove(0);
							photoIndexList.remove(0);
							ProgressBar pb_waitting = (ProgressBar) gv_show.getChildAt(showIndex - gv_show.getFirstVisiblePosition()).findViewById(R.id.pb_waitting);
							pb_waitting.setVisibility(View.GONE);
							
							try
							{
								Dao<PhotoShowModel, String> dao = DataHelper.getHelper(MyInfoActivity.this).getPhotoListDao();
								dao.create(showItem);
							} catch (SQLException e)
							{
								e.printStackTrace();
							}
							dataParams.clear();
							if (photoUpdateList.size() > 0)
								upLoadImages();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Appends the add tile when there is room: 9 photos get a tile, 10 do not. Callers run it only
	 * when no tile is present, after the list was built, cleared, or had its tile removed for the
	 * viewer.
	 */
	private void RushTopLastAdd()
	{
		if(photoList.size()<maxPhotoCount)
		{
			isAddShow = true;
			PhotoShowModel addItem = new PhotoShowModel();
			addItem.setFromType(2);// 添加
			addItem.setFiledrawable(R.drawable.ic_my_info_add);
			photoList.add(addItem);
		}else
		{
			isAddShow = false;
		}
	}

	/**
	 * Called by the viewer with an index into its own list, which matches photoList because
	 * startPhotoShow removed the add tile; only the grid list changes here.
	 */
	@Override
	public void DeletePhoto(int index)
	{
		photoList.remove(index);
		photoAdapter.notifyDataSetChanged();
	}
}
