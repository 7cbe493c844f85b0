/*
 * Takes a code typed across three boxes under the member's avatar and nickname, and submits the
 * joined value to the server. Typing one character moves focus forward. Pressing delete in an
 * empty box moves focus back. The check button or the IME Done action in any box calls CodeCheck.
 * CodeCheck rejects empty boxes before posting, and on success toasts and closes the screen.
 */
package com.telrimex.renrenpinapp.activity;

import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.CustomImageView;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 项目名称：renrenpin 类描述：验证码<br>
 * 
 */

public class CheckCodeActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	private CustomImageView iv_head;
	private AppCompatTextView tv_name;
	private AppCompatEditText et_value1;
	private AppCompatEditText et_value2;
	private AppCompatEditText et_value3;
	private AppCompatButton bt_check;
	private ImageView iv_left;

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_check_code;
	}

	@Override
	protected void IniView() {
		iv_head = (CustomImageView) findViewById(R.id.iv_head);
		tv_name = (AppCompatTextView) findViewById(R.id.tv_name);
		et_value1 = (AppCompatEditText) findViewById(R.id.et_value1);
		et_value2 = (AppCompatEditText) findViewById(R.id.et_value2);
		et_value3 = (AppCompatEditText) findViewById(R.id.et_value3);
		bt_check = (AppCompatButton) findViewById(R.id.bt_check);
		iv_left = (ImageView) findViewById(R.id.iv_left);
	}

	@Override
	protected void IniLister() {
		bt_check.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		// When box 1 holds exactly one character, focus moves to box 2. Longer text does not move
		// focus.
		et_value1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 1) {
					et_value2.findFocus();
					et_value2.requestFocus();
				}
			}
		});
		// Box 2 moves focus to box 3 the same way; box 3 has no watcher, so focus stays there.
		et_value2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 1) {
					et_value3.findFocus();
					et_value3.requestFocus();
				}
			}
		});
		// Acts only on a delete key-down. If the box is already empty after trimming, focus moves
		// to the previous box. Box 1 has no listener. Returning false lets the key still be
		// handled normally.
		View.OnKeyListener keyListner = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						String value = ((EditText) v).getText().toString()
								.trim();
						if (v == et_value2) {
							if (value.length() == 0) {
								et_value1.findFocus();
								et_value1.requestFocus();
								// Puts the cursor at the end of the previous box's trimmed text,
								// e.g. "7" gives position 1.
								et_value1.setSelection(et_value1.getText()
										.toString().trim().length());
							}
						} else if (v == et_value3) {
							if (value.length() == 0) {
								et_value2.findFocus();
								et_value2.requestFocus();
								et_value2.setSelection(et_value2.getText()
										.toString().trim().length());
							}
						}
					}
				}
				return false;
			}
		};
		et_value2.setOnKeyListener(keyListner);
		et_value3.setOnKeyListener(keyListner);

		et_value1.setOnEditorActionListener(this);
		et_value2.setOnEditorActionListener(this);
		et_value3.setOnEditorActionListener(this);
	}

	private DisplayImageOptions optionsHead;

	@Override
	protected void IniData() {
		// The default head image is used while loading, for an empty URI and on failure. Images
		// are cached on disk only, in RGB_565.
		optionsHead = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_head)
				.showImageForEmptyUri(R.drawable.ic_head)
				.showImageOnFail(R.drawable.ic_head).cacheInMemory(false)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// If Define.member is null the header keeps its layout defaults. An empty big logo shows
		// the default image; otherwise the logo name is appended to a fixed image host address.
		if (Define.member != null) {
			if (TextUtils.isEmpty(Define.member.getBiglogo())) {
				iv_head.setImageResource(R.drawable.ic_head);
			} else {
				ImageLoader.getInstance().displayImage(
						"http://images.example:50580/"
								+ Define.member.getBiglogo(), iv_head,
						optionsHead);
			}
			tv_name.setText(Define.member.getNickname());
		}
	}

	@Override
	protected void thisFinish() {
		this.finish();
		CheckCodeActivity.this.overridePendingTransition(
				R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_left:
			thisFinish();
			break;
		case R.id.bt_check:
			CodeCheck();
			break;
		default:
			break;
		}

	}

	/**
	 * 功    能：邀请码验证
	 */
	private void CodeCheck() {
		String value1 = et_value1.getText().toString().trim();
		String value2 = et_value2.getText().toString().trim();
		String value3 = et_value3.getText().toString().trim();
		// All three boxes must be non-empty after trimming; otherwise a toast is shown and no
		// request is sent.
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)
				|| TextUtils.isEmpty(value3)) {
			Utils.toast(this, "请输入正确的邀请码");
			return;
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		// Joins the boxes in order, e.g. "A", "B", "C" gives "ABC".
		dataParams.put("receivecode", value1 + value2 + value3);

		HttpPost("验证中...", true, DataState.class,
				NetMethodName.MEMBER_RECEIVEPIECE, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, final DataState dataObject) {

						Utils.toast(CheckCodeActivity.this, "领取成功");
						// The screen closes only on success; the failure handler is empty, so the
						// entered code stays.
						thisFinish();
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String rawJsonData, Throwable throwable) {
					}
				});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done from any box submits; other actions are ignored. Returning false leaves the IME's
		// default handling in place.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			CodeCheck();
		}
		return false;
	}

}
