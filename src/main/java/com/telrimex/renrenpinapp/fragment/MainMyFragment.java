/*
 * Builds the personal tab: a header with avatar, nickname, age and remark, plus a grid of eight
 * entries that each open an activity. Login state and the current member come from the shared
 * static fields of Define, and the header switches between a logged-in view and a logged-out
 * placeholder. The fragment adds itself to Define.listLoginListner so LoginChanged repaints the
 * header when login status changes, and removes itself in onDestroy. Tapping the avatar opens a
 * chooser that leads to the camera or the gallery, then to a square crop, then to a base64 upload
 * whose returned logo is stored in Define.member and the local database. onActivityResult routes
 * each request code to the next step, with headUri carrying the source image between the steps.
 */
package com.telrimex.renrenpinapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.activity.FangKeActivity;
import com.telrimex.renrenpinapp.activity.GuanZhuShopActivity;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.activity.MyDouDouActivity;
import com.telrimex.renrenpinapp.activity.MyInfoActivity;
import com.telrimex.renrenpinapp.activity.MyMoneyBagActivity;
import com.telrimex.renrenpinapp.activity.PhotoShowActivity;
import com.telrimex.renrenpinapp.activity.PinDanActivity;
import com.telrimex.renrenpinapp.activity.SettingActivity;
import com.telrimex.renrenpinapp.activity.ShouCangActivity;
import com.telrimex.renrenpinapp.activity.WebActivity;
import com.telrimex.renrenpinapp.adapter.MyGridAdapter;
import com.telrimex.renrenpinapp.base.BaseFragment;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.CircleBitmapDisplayer;
import com.telrimex.renrenpinapp.lister.onLoginChangedListener;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.model.PhotoShowModel;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.DateUtils;
import com.telrimex.renrenpinapp.utils.ImageUtils;
import com.telrimex.renrenpinapp.utils.Utils;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Acts as its own click, grid-item and login-change listener, so a single instance handles every
 * tap on the screen and every login broadcast it is registered for.
 */
public class MainMyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, onLoginChangedListener {
	//调用相机
	private static final int TAKE_PHONE = 0;
	/**
	 * Request code for MyInfoActivity; a RESULT_OK reply reloads the header from Define.member.
	 */
	public static final int REQUEST_CODE_UPDATE = 100;
	public static final int REQUEST_CODE_ERWEIMA = 101;

	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_age;
	private TextView tv_say;
	private TextView tv_more;
	private GridView gv_show;
	private LinearLayout ll_info;
	private LinearLayout ll_view;
	private TextView tv_nologin;

	/**
	 * Labels for the grid, kept in the same index order as pic and classAll, so a grid position
	 * selects the label, the icon and the target activity together.
	 */
	public static final int[] name = { R.string.doudou, R.string.my_pindan, R.string.my_shoucang, R.string.my_qianbao,
			R.string.my_guanzhu, R.string.my_fangke, R.string.my_do_not, R.string.setting };
	public static final int[] pic = { R.drawable.ic_my_doudou, R.drawable.ic_my_pindan, R.drawable.ic_my_shoucang,
			R.drawable.ic_my_qiangbao, R.drawable.ic_my_guanzhu, R.drawable.ic_my_fangke, R.drawable.ic_my_do_not, R.drawable.ic_my_setting };
	//底部弹出的项
	private static final String[] mItems_head1 = { "拍照", "从相册选择一张" };
	/**
	 * Adds a third choice that opens the large avatar; SelectePhoto shows this list only when the
	 * member has a non-empty biglogo.
	 */
	private static final String[] mItems_head2 = { "拍照", "从相册选择一张", "查看大头像" };
	private MyGridAdapter adapter;

	/**
	 * Indexed by the grid position in onItemClick, so it must keep exactly the same order and
	 * length as name.
	 */
	private Class<?>[] classAll = { MyDouDouActivity.class, PinDanActivity.class, ShouCangActivity.class, MyMoneyBagActivity.class, GuanZhuShopActivity.class,
			FangKeActivity.class, WebActivity.class,
			SettingActivity.class };
	private DisplayImageOptions optionsHead;
	/**
	 * Source image for cropping: the camera output file or the gallery result. handleCrop checks
	 * that it is non-null before it accepts a crop.
	 */
	private Uri headUri;
	/**
	 * Sent as the extname upload field; both the camera path and the gallery path reset it to JPEG
	 * before cropping.
	 */
	private String extname_head = Define.MIME_JPG;

	@Override
	protected void InitShowView(LayoutInflater inflater, ViewGroup container) {

		mView = inflater.inflate(R.layout.fragment_my, container, false);
		// Avatar options: the ic_head placeholder while loading, for an empty URI and on failure,
		// a circular white-bordered display, and memory and disk caching with RGB_565 to save
		// memory.
		optionsHead = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 4))
				.showImageForEmptyUri(R.drawable.ic_head).showImageOnFail(R.drawable.ic_head)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void IniView() {

		// Only looks views up in the inflated mView, so InitShowView must already have inflated
		// the layout.
		iv_head = (ImageView) mView.findViewById(R.id.iv_head);
		tv_name = (TextView) mView.findViewById(R.id.tv_name);
		tv_age = (TextView) mView.findViewById(R.id.tv_age);
		tv_say = (TextView) mView.findViewById(R.id.tv_say);
		tv_nologin = (TextView) mView.findViewById(R.id.tv_nologin);
		tv_more = (TextView) mView.findViewById(R.id.tv_more);

		gv_show = (GridView) mView.findViewById(R.id.gv_show);
		ll_info = (LinearLayout) mView.findViewById(R.id.ll_info);
		ll_view = (LinearLayout) mView.findViewById(R.id.ll_view);

		if (Define.isLogined) {
			tv_nologin.setVisibility(View.GONE);
			ll_view.setVisibility(View.VISIBLE);
		} else {
			tv_nologin.setVisibility(View.VISIBLE);
			ll_view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void IniLister() {

		// Must be paired with the removal in onDestroy, or the shared listener list would keep
		// calling this fragment after it is destroyed.
		Define.listLoginListner.add(this);

		iv_head.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		ll_info.setOnClickListener(this);
		gv_show.setOnItemClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void IniData() {

		// Uses gv_show and iv_head, so the views must already have been found; optionsHead from
		// InitShowView must also exist before the first displayImage call.
		adapter = new MyGridAdapter(mContext);
		gv_show.setAdapter(adapter);

		ImageLoader.getInstance().displayImage("drawable://2130837633", iv_head, optionsHead);

		if (Define.isLogined) {//已经登录
			RushInfo();
			tv_nologin.setVisibility(View.GONE);
			ll_view.setVisibility(View.VISIBLE);
		} else {
			setNoLoginTopView();
		}

		// Decodes the header background sampled down to the screen width, which avoids loading the
		// full-size resource.
		Bitmap btm = ImageUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.ic_my_top_default_background, Define.widthPixels, 0);
		Drawable dwawable = new BitmapDrawable(getResources(), btm);

		// setBackground exists only from API 16, so older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ll_info.setBackground(dwawable);
		} else {
			ll_info.setBackgroundDrawable(dwawable);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		// name has 8 entries, so positions 0 to 5 require login and send a logged-out user to
		// LoginActivity; positions 6 and 7 open without login.
		if (position < name.length - 2 && !Define.isLogined) {//前6个必须登录
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
		} else {
			String curmemberId = Define.getCurMemberId(mContext);
			Intent intent = new Intent(mContext, classAll[position]);
			// Each target takes its own extras: position 0 gets the current member id and
			// edit_index 1, position 4 the member id, position 5 a show_type flag, and position 6
			// a page address for WebActivity.
			if (position == 0) {
				intent.putExtra("friendMemberId", curmemberId);
				intent.putExtra("edit_index", 1);
			} else if (position == 4) {
				intent.putExtra("memberid", curmemberId);
			} else if (position == 5) {
				intent.putExtra("show_type", "fangke");
			} else if (position == 6) {
				intent.putExtra(WebActivity.URL_VAUE, "http://shop.example/noclick.htm");
			}
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// The info block and the "more" text lead to the same profile action.
		switch (id) {
		case R.id.iv_head:// 点击头像
			HeadClick();
			break;
		case R.id.ll_info:// 查看更多资料
			MoreInfoClick();
			break;
		case R.id.tv_more:// 查看更多资料
			MoreInfoClick();
			break;

		default:
			break;
		}
	}

	//选择相片
	private void SelectePhoto() {

		String[] mItems_head;
		/**若BIGLOGO为空  就没有查看大头像的*/
		if (TextUtils.isEmpty(Define.member.getBiglogo())) {
			mItems_head = mItems_head1;
		} else {
			mItems_head = mItems_head2;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(mItems_head, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// 开启系统拍照的Action
				if (which == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its picture to this fixed path, and headUri keeps that
					// location for the crop that follows TAKE_PHONE.
					headUri = Uri.fromFile(new File(Define.DEFAULT_HEAD_FILEPATH));
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, headUri);
					startActivityForResult(intent, TAKE_PHONE);
				} else if (which == 1) {
					Crop.pickImage(mContext, MainMyFragment.this);
				} else if (which == 2) {
					String bigoLogo = Define.member.getBiglogo();
					if (!TextUtils.isEmpty(bigoLogo)) {
						PhotoShowModel item = new PhotoShowModel();
						// Every "B." in the stored name is replaced with ".", so a name such as
						// "abcB.jpg" is requested as "abc.jpg".
						item.setFilename("http://photo.example:50580/" + bigoLogo.replace("B.", "."));
						item.setFromType(1);
						// PhotoShowActivity reads the shared photo list, so it is cleared to hold
						// only this one picture, shown at index 0.
						Define.photoShowLists.clear();
						Define.photoShowLists.add(item);
						Intent intentHead = new Intent(mContext, PhotoShowActivity.class);
						intentHead.putExtra(PhotoShowActivity.CURRENT_INDEX, 0);
						startActivity(intentHead);
					}
				}
			}
		});
		builder.create().show();
	}

	/** 开始裁剪头像 */
	private void startPhotoZoom(Uri uri) {

		// The cropped output always goes to the fixed crop path, which handleCrop then reads back.
		Uri destination = Uri.fromFile(new File(Define.DEFAULT_CROP_FILEPATH));
		// Limits the result to a 1:1 square of at most 512 by 512 pixels; the crop result returns
		// through onActivityResult with Crop.REQUEST_CROP.
		Crop.of(uri, destination).withMaxSize(512, 512).withAspect(1, 1).asSquare().start(mContext, this);
	}

	//点击头像
	private void HeadClick() {

		if (Define.isLogined) {
			SelectePhoto();
		} else {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
		}
	}

	//查看更多资料
	private void MoreInfoClick() {

		if (Define.isLogined) {//去个人设置页面
			StartMoreInfoActivity();
		} else {//先登录
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
		}
	}

	//修改个人信息页面
	private void StartMoreInfoActivity() {

		Intent intent = new Intent(mContext, MyInfoActivity.class);
		startActivityForResult(intent, REQUEST_CODE_UPDATE);
		((Activity) mContext).overridePendingTransition(R.anim.activity_start_enter_animation, R.anim.activity_start_exit_animation);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results are acted on only with RESULT_OK, but a crop result is also
		// handed on when it is not OK, so handleCrop can show the crop error.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_UPDATE) {
				// 更新信息
				RushInfo();
			} else if (requestCode == TAKE_PHONE) {
				extname_head = Define.MIME_JPG;
				startPhotoZoom(headUri);
			} else if (requestCode == Crop.REQUEST_PICK) {
				extname_head = Define.MIME_JPG;
				// The gallery returns the chosen image's URI in the result data, and it replaces
				// any earlier camera path as the crop source.
				headUri = data.getData();
				startPhotoZoom(headUri);
			} else if (requestCode == Crop.REQUEST_CROP) {// 去处理剪裁结果
				handleCrop(resultCode, data);
			}
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
	}

	//处理剪裁结果
	private void handleCrop(int resultCode, Intent result) {

		// Success needs a source URI, an existing crop file, and a true result from
		// ImageUtils.doXuanZhuanSave, which is given the same file as source and target with 100.
		// Any failure falls through to the retry toast.
		if (resultCode == Activity.RESULT_OK) {
			if (headUri != null) {
				File file = new File(Define.DEFAULT_CROP_FILEPATH);

				if (file.exists()) {
					if (ImageUtils.doXuanZhuanSave(file, file, 100)) {
						upLoadImages(file);//上传修改过的圖片
						return;
					}
				}
			}
			Utils.toast(mContext, "图片截取失败，请重试");
		} else if (resultCode == Crop.RESULT_ERROR) {
			Utils.toast(mContext, Crop.getError(result).getMessage());
		}
	}

	//调接口上传图片
	private void upLoadImages(File file) {

		// 设置拼凑数据
		String uploadBuffer = Utils.fileToBase64(file);

		// The whole image travels base64-encoded in the form data, alongside its extension; the
		// URL parameters stay empty.
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("photodata", uploadBuffer);
		dataParams.put("extname", extname_head);

		HashMap<String, String> urlParams = new HashMap<String, String>();
		HttpPost("正在上传...", true, DataState.class, NetMethodName.MEMBER_CHANGEINFO, urlParams, dataParams, new MyTextHttpResponseHandler<DataState>(mContext) {

			@Override
			protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {

				Utils.toast(mContext, "上传失败");
			}

			@Override
			protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {

				//更新个人信息
				Define.member.setBiglogo(data.getBiglogo());

				try {
					Dao<Member, String> dao = DataHelper.getHelper(mContext).getMemberDao();
					dao.createOrUpdate(Define.member);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// Falls back to the placeholder drawable when the server returns an empty logo
				// name.
				if (TextUtils.isEmpty(Define.member.getBiglogo())) {
					ImageLoader.getInstance().displayImage("drawable://2130837633", iv_head, optionsHead);
				} else {
					ImageLoader.getInstance().displayImage("http://photo.example:50580/" + Define.member.getBiglogo(), iv_head, optionsHead);
				}
			}
		});
	}

	//更新信息
	private void RushInfo() {

		// Does nothing when no member is loaded, which leaves the header as it was.
		if (Define.member != null) {

			if (TextUtils.isEmpty(Define.member.getBiglogo())) {
				ImageLoader.getInstance().displayImage("drawable://2130837633", iv_head, optionsHead);
			} else {
				ImageLoader.getInstance().displayImage("http://photo.example:50580/" + Define.member.getBiglogo(), iv_head, optionsHead);
			}
			tv_name.setText(Define.member.getNickname());

			// Sex 0 shows the woman icon and 1 the man icon; any other value leaves the existing
			// icon unchanged.
			if (Define.member.getSex() == 0) {
				SetSexCompoundDrawables(R.drawable.ic_sex_woman, tv_age);
			} else if (Define.member.getSex() == 1) {
				SetSexCompoundDrawables(R.drawable.ic_sex_man, tv_age);
			}
			String birthday = Define.member.getBirthday();
			if (TextUtils.isEmpty(birthday)) {
				tv_age.setText("0");
			} else {
				// The birthday string is parsed as epoch seconds, so the current time is divided
				// by 1000 to compare both values in seconds; an empty birthday shows "0".
				tv_age.setText(DateUtils.yearsBetween(Long.parseLong(birthday), System.currentTimeMillis() / 1000));
			}
			tv_say.setText(Define.member.getRemark());
			tv_more.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("NewApi")
	private void SetSexCompoundDrawables(int resId, TextView tv) {
		Drawable drawable = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			drawable = mContext.getResources().getDrawable(resId, null);
		} else {
			drawable = mContext.getResources().getDrawable(resId);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; the call puts the icon on the left and clears the other three sides.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onDestroy() {

		Define.listLoginListner.remove(this);

		super.onDestroy();
	}

	/**
	 * Shows the placeholder avatar and the not-logged-in text, and hides the "more" link and the
	 * member details.
	 */
	private void setNoLoginTopView() {
		ImageLoader.getInstance().displayImage("drawable://2130837633", iv_head, optionsHead);
		tv_nologin.setVisibility(View.VISIBLE);
		tv_more.setVisibility(View.INVISIBLE);
		ll_view.setVisibility(View.GONE);
	}

	@Override
	public void LoginChanged(int type) {

		// Type 1 is treated as logged in and reloads the member header; every other type resets
		// the header to the logged-out view.
		if (type == 1) {
			RushInfo();
			tv_nologin.setVisibility(View.GONE);
			ll_view.setVisibility(View.VISIBLE);
		} else {
			setNoLoginTopView();
		}
	}
}
