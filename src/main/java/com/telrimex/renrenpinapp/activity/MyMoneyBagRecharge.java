/*
 * Tops up the member's wallet. A list of three payment methods is built from parallel arrays, and
 * tapping a row records its position as rechargemode. The next button validates the amount and
 * method and starts an Alipay payment through AliPayTool, which is given mHandler; only position 0
 * is handled. A message with what=1 and status "9000" calls DoRecharge, which records the recharge
 * on the server under the payment's UUID and, on success, adds the amount to the locally stored
 * balance.
 */
package com.telrimex.renrenpinapp.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.PayShowAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.PayResult;
import com.telrimex.renrenpinapp.library.MyInput;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.model.PayShowModel;
import com.telrimex.renrenpinapp.net.NetMethodName;
import com.telrimex.renrenpinapp.tool.AliPayTool;
import com.telrimex.renrenpinapp.utils.Utils;
import com.telrimex.renrenpinapp.view.TitleView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;

public class MyMoneyBagRecharge extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TitleView view_Title;
	private MyInput mi_input;
	private ListView lv1;
	private AppCompatButton bt_next;

	/**
	 * The three arrays are parallel, with index i of pic, title and dis forming row i, so they
	 * must stay the same length; a row's position is also its rechargemode code.
	 */
	private static final int[] pic = { R.drawable.ic_pay_alipay,
			R.drawable.ic_pay_bank, R.drawable.ic_pay_wx };
	private static final String[] title = { "支付宝支付", "银行卡支付", "微信支付" };
	private static final String[] dis = { "推荐安装支付宝客户端的用户使用",
			"支持储蓄卡信用卡，无需开通网银", "推荐安装微信5.0及以上版本用户使用" };

	private ArrayList<PayShowModel> listShow;
	private PayShowAdapter adapterShow;

	/**
	 * Stays empty until a row is tapped, which is how onClick detects that no method was chosen.
	 */
	private  String rechargemode = "";
	/**
	 * mainid and money are set in onClick and read again by DoRecharge when the payment result
	 * arrives, so the server record uses the values they hold at that time.
	 */
	private String mainid;
	private String money;

	@Override
	protected Object getContentViewId() {
		return R.layout.activity_my_money_bag_recharge;
	}

	@Override
	protected void IniView() {
		view_Title = (TitleView) findViewById(R.id.viewTitle);
		view_Title.setTitle("钱包充值");
		mi_input = (MyInput) findViewById(R.id.mi_input);
		lv1 = (ListView) findViewById(R.id.lv1);
		bt_next = (AppCompatButton) findViewById(R.id.bt_next);
	}

	@Override
	protected void IniLister() {
		bt_next.setOnClickListener(this);
		lv1.setOnItemClickListener(this);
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
		listShow = new ArrayList<PayShowModel>();
		int size = pic.length;
		for (int i = 0; i < size; i++) {
			listShow.add(new PayShowModel(pic[i], title[i], dis[i]));
		}
		adapterShow = new PayShowAdapter(this, listShow);
		lv1.setAdapter(adapterShow);

		alipayTool=new AliPayTool(this,mHandler);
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
		case R.id.bt_next:
			money = mi_input.getValue();
			// Only an empty string or the exact text "0" is rejected; "0.00" passes this check.
			if(TextUtils.isEmpty(money)||"0".equals(money)){
				Utils.toast(this, "请输入充值金额");
				return;
			}
			
			if(TextUtils.isEmpty(rechargemode)){
				Utils.toast(this, "请选择支付方式");
				return;
			}
			
			// A fresh UUID for each attempt; it is passed to AliPay and later sent as transmainid,
			// so the server record matches the payment.
			mainid=Utils.getUUID();
			
			//支付宝支付
			if("0".equals(rechargemode)){
				alipayTool.AliPay(mainid, "钱包充值", "通过人人拼钱包充值", money);
			}else{
				Utils.toast(this, "当前支付方式还不支持，请选择其他支付方式");
				return;
			}
			
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // Stored as a string so it can be compared with "0" and sent unchanged as the
		 // rechargemode parameter.
		 rechargemode = position+"";
		adapterShow.setSelectedIndex(position);
		adapterShow.notifyDataSetChanged();
	}

	private void DoRecharge(String rechargemode,String rechargemoney) {
		HashMap<String, String> urlParams = new HashMap<String, String>();

		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("transmainid", mainid);
		// transmode is always "0" here; only rechargemode and the amount vary between calls.
		dataParams.put("transmode", "0");
		dataParams.put("rechargemode", rechargemode);
		dataParams.put("rechargemoney", rechargemoney);

		HttpPost("提交服务器中...", true, DataState.class, NetMethodName.MEMBER_ACCOUNTRECHARGE, urlParams, dataParams,new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers, String content, DataState data) {
						Utils.toast(MyMoneyBagRecharge.this, "充值成功");

						float money=Float.valueOf(Define.member.getAccountbalance());
						// Parses the stored balance, adds the recharge amount, and formats the sum
						// to two decimals with Locale.US so the separator is always a dot; for
						// example, "10.50" plus "5" gives "15.50". createOrUpdate then saves the
						// member, whether or not its row already exists.
						Define.member.setAccountbalance(String.format(Locale.US, "%.2f", money+Float.valueOf(rechargemoney)));

						try {
							Dao<Member, String> dao = DataHelper.getHelper(MyMoneyBagRecharge.this).getMemberDao();
							dao.createOrUpdate(Define.member);
						} catch (SQLException e) {
							e.printStackTrace();
						}

						thisFinish();
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers, String content, Throwable error) {
					}
				});
	}

	/**
	 * Created in IniData with mHandler, which as a field initialiser already exists by then.
	 */
	private AliPayTool alipayTool;
	
	//支付宝充值回调函数
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();

				// Only "9000" records the recharge; "8000", "6001" and any other status just show
				// a toast, so nothing reaches the server for them.
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					DoRecharge(rechargemode, money);
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Utils.toast(MyMoneyBagRecharge.this, "支付结果确认中");
					} else if(TextUtils.equals(resultStatus, "6001")) {
						Utils.toast(MyMoneyBagRecharge.this, "取消了支付");
					}else{
						Utils.toast(MyMoneyBagRecharge.this, "支付失败");
					}
				}
				break;
			}
			// A message with what=2 shows its object as text after a fixed prefix.
			case 2: {
				Utils.toast(MyMoneyBagRecharge.this,"检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};
	
}
