/*
 * Shows a wallet withdrawal form whose amount field is capped at the member's account balance,
 * then posts the amount, name and card number to the server. IniData reads the balance text from
 * Define.member and needs IniView to have bound the inputs first. onClick checks the three fields
 * in turn and calls DoPay only when all of them pass. A successful response closes the screen.
 */
package com.telrimex.renrenpinapp.activity;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.library.MyInput;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;

import java.util.HashMap;

import org.apache.http.Header;

public class MyMoneyBagSuitcase extends BaseActivity implements
		View.OnClickListener {
	/** 标题栏控件 */
	private TitleView view_Title;
	/** 充值金额输入框 */
	private MyInput mi_input;
	/** 姓名输入框 */
	private MyInput mi_name;
	/** 银行卡号输入框 */
	private MyInput mi_card;
	/** 提交按钮 */
	private AppCompatButton bt_next;
	/** 余额提示 */
	private AppCompatTextView tv_limit;
	/** 本次最多可提现%1$.2f元 */
	private static final String moneyFormatString = "本次最多可提现%1$.2f元";

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_my_money_bag_suitcase;
	}

	@Override
	protected void IniView() {
		view_Title = (TitleView) findViewById(R.id.viewTitle);
		view_Title.setTitle("钱包提现");
		mi_input = (MyInput) findViewById(R.id.mi_input);
		mi_name = (MyInput) findViewById(R.id.mi_name);
		mi_card = (MyInput) findViewById(R.id.mi_card);
		bt_next = (AppCompatButton) findViewById(R.id.bt_next);
		tv_limit = (AppCompatTextView) findViewById(R.id.tv_limit);

	}

	@Override
	protected void IniLister() {
		bt_next.setOnClickListener(this);
		view_Title.setListner(new onTitleListner() {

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
		// The balance arrives as text and is parsed with Float.valueOf, which throws if the text
		// is not a number; the same float both caps the input and fills the limit label.
		float Accountbalance = Float.valueOf(Define.member.getAccountbalance());
		mi_input.setInputMaxNumber(Accountbalance);
		tv_limit.setText(String.format(moneyFormatString, Accountbalance));
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The checks run in the order amount, name, card. The first empty field shows its toast,
		// and break skips the remaining checks and the request. For the amount, only empty text or
		// the exact string "0" is refused here.
		case R.id.bt_next:// 提交按钮被点击
			String money = mi_input.getValue();
			String name = mi_name.getValue();
			String card = mi_card.getValue();
			if(TextUtils.isEmpty(money)||"0".equals(money)){//判断金额
				Utils.toast(this, "请输入充值金额");
				break;
			}
			if(TextUtils.isEmpty(name)){//判断姓名
				Utils.toast(this, "请输入姓名");
				break;
			}
			if(TextUtils.isEmpty(card)){//判断卡号
				Utils.toast(this, "请输入银行卡号");
				break;
			}
			//提交数据
			DoPay();
			break;
		}

	}

	/** 提交数据 */
	private void DoPay() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		//参数
		dataParams.put("mainid", "");
		// Values are read from the inputs again rather than passed from onClick, so they reflect
		// the fields at the moment of the post.
		dataParams.put("money", mi_input.getValue());
		dataParams.put("name", mi_name.getValue());
		dataParams.put("card", mi_card.getValue());
		// 请求
		HttpPost("提交...", true, DataState.class,
				NetMethodName.MEMBER_PAYBILL, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					// Nothing is done here on failure, so the screen stays open with the entered
					// values.
					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
					}

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						// On success the user is told, and the screen closes with the same exit
						// animation as the title's back button.
						Utils.toast(MyMoneyBagSuitcase.this, "提现成功");
						thisFinish();
					}
				});
	}

}
