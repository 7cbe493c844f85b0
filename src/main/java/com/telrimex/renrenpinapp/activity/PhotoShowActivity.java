/*
 * Shows the photos in the shared static list Define.photoShowLists in a pager, starting at the
 * index passed in the Intent, with a select toggle or a delete button per photo as each item's
 * flags allow. Selection changes are written straight into the shared list items, so the caller
 * sees them after this screen finishes with RESULT_OK. Deleting asks for confirmation and removes
 * the photo on the server. It then drops the photo from the shared list, reports its index through
 * the static delete listener, and closes when none are left. Registering itself as the static
 * completeListner lets other code close it through doComplete.
 */
package com.telrimex.renrenpinapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.PhotoPreviewAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.lister.onDoCompleteListner;
import com.telrimex.renrenpinapp.lister.onShowPhotoDeleteCallbackListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.PhotoShowModel;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 此类只用于单独显示图片
 * 
 */
public class PhotoShowActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, onDoCompleteListner {

	public static String CURRENT_INDEX = "cur_index";
	private ImageView iv_select;
	private ImageView iv_delete;
	private ViewPager viewPager;
	private PhotoPreviewAdapter mAdapter;
	private int curIndex;
	private PhotoShowModel cur;
	/**
	 * Static hooks shared with other code; completeListner is set to the live instance in
	 * IniLister, and deletions are reported only when showPhotoDeletListner is non-null.
	 */
	public static onDoCompleteListner completeListner;
	public static onShowPhotoDeleteCallbackListner showPhotoDeletListner;

	@Override
	protected Object getContentViewId() {
		// The page to open at, defaulting to 0 when the extra is absent.
		curIndex = getIntent().getIntExtra(CURRENT_INDEX, 0);
		return R.layout.activity_photo_show;
	}

	@Override
	protected void IniView() {
		iv_select = (ImageView) findViewById(R.id.iv_select);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		viewPager = (ViewPager) findViewById(R.id.vp_show);
	}

	@Override
	protected void IniLister() {
		iv_select.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		completeListner = this;
	}

	@Override
	protected void IniData() {
		mAdapter = new PhotoPreviewAdapter(this);
		viewPager.setAdapter(mAdapter);
		// An empty or missing list leaves nothing to show, so the screen closes at once.
		if (Define.photoShowLists != null && Define.photoShowLists.size() > 0) {
			cur = Define.photoShowLists.get(0);// 获取第一张
			// A photo that offers selection shows only the select toggle; otherwise the delete
			// button follows the photo's own flag.
			if (cur.isShowSelect()) {
				iv_select.setVisibility(View.VISIBLE);
				if (cur.isSelected()) {
					iv_select.setImageResource(R.drawable.ic_photo_selected);
				} else {
					iv_select.setImageResource(R.drawable.ic_photo_unselected);
				}
			} else {
				if (cur.isShowDelete()) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
				}
				iv_select.setVisibility(View.GONE);
			}
			viewPager.setCurrentItem(curIndex);
		} else {
			Utils.toast(this, "未能读取出图片信息，请重新打开");
			thisFinish();
		}
	}

	@Override
	protected void thisFinish() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_select: {
			// Flips the flag on the shared model itself, so the change is visible to whatever
			// holds Define.photoShowLists.
			if (cur.isSelected()) {
				cur.setSelected(false);
				iv_select.setImageResource(R.drawable.ic_photo_unselected);
			} else {
				cur.setSelected(true);
				iv_select.setImageResource(R.drawable.ic_photo_selected);
			}
			break;
		}
		case R.id.iv_delete: {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle("提示");
			build.setMessage("确认要删除吗？");
			build.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads cur when the user confirms, so the photo deleted is the one on screen
					// at that moment.
					deletePhoto(cur.getListid());
				}
			});
			build.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			build.show();
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps curIndex and cur in step with the visible page; deletePhoto relies on curIndex to
		// know which item to remove.
		curIndex = position;
		cur = Define.photoShowLists.get(position);
		if (cur.isShowSelect()) {
			iv_select.setVisibility(View.VISIBLE);
			if (cur.isSelected()) {
				iv_select.setImageResource(R.drawable.ic_photo_selected);
			} else {
				iv_select.setImageResource(R.drawable.ic_photo_unselected);
			}
		} else {
			iv_delete.setVisibility(cur.isShowDelete() ? View.VISIBLE : View.GONE);
			iv_select.setVisibility(View.GONE);
		}
	}

	@Override
	public void doComplete(int comType) {
		thisFinish();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so a newer instance that
		// registered itself stays registered.
		if (completeListner == this)
			completeListner = null;
		super.onDestroy();
	}

	private void deletePhoto(String listid) {
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("listid", listid);
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HttpPost("删除中...", true, DataState.class,
				NetMethodName.SYSTEM_DELETEPHOTO, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						// The adapter is rebuilt after the removal so the pager drops the deleted
						// page.
						Define.photoShowLists.remove(curIndex);
						mAdapter = new PhotoPreviewAdapter(PhotoShowActivity.this);
						viewPager.setAdapter(mAdapter);
						if (showPhotoDeletListner != null) {
							showPhotoDeletListner.DeletePhoto(curIndex);
						}
						if (Define.photoShowLists.size() > 0) {
							// Clamps the index when the last page was deleted: with three photos
							// and index 2 removed, two remain and curIndex becomes 1.
							if (curIndex >= Define.photoShowLists.size()) {
								curIndex = Define.photoShowLists.size() - 1;
							}
							cur = Define.photoShowLists.get(curIndex);
							viewPager.setCurrentItem(curIndex);
						} else {
							doComplete(0);
						}
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
					}
				});
	}

}
