/*
 * Pays a single bill: it reads the bill from the launching Intent, shows the account balance and
 * the amount still due, and lets the user pick a payment channel. IniData builds both lists and
 * starts GetAccount, whose reply recomputes moneyLeft from the fresh balance and hides the channel
 * list when the balance covers the bill. Pressing pay either submits the bill directly when
 * nothing is left to pay, or checks the bill on the server and runs AliPayTool. When AliPayTool
 * posts a success to mHandler, DoPay records the top-up and the payment. PaySuccess deducts the
 * bill from the cached member balance, saves it through the ORMLite member DAO and closes with
 * RESULT_OK.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.adapter.PayMoneyAdapter;
import com.telrimex.renrenpinapp.adapter.PayShowAdapter;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.PayResult;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.model.DataState;
import com.telrimex.renrenpinapp.model.JiShiList;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.model.PayMoneyModel;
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

public class PayActivity extends BaseActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	public static final String MAIN_ID = "mainID";
	public static final String INFO = "info";
	/**
	 * Two decimal places; where the result is parsed again by Float.valueOf it is formatted with
	 * Locale.US, so the decimal separator stays a dot.
	 */
	private static final String moneyFormatString = "%1$.2f";
	/**
	 * The loop in IniData runs pic.length times, so title and dis must hold at least as many
	 * entries as pic, and only that many channels are listed.
	 */
	private static final int[] pic = { R.drawable.ic_pay_alipay };
	private static final String[] title = { "支付宝支付", "银行卡支付", "微信支付" };
	private static final String[] dis = { "推荐安装支付宝客户端的用户使用",
			"支持储蓄卡信用卡，无需开通网银", "推荐安装微信5.0及以上版本用户使用" };
	private TitleView viewTitle;
	private AppCompatTextView tv;
	private ListView lv1;
	private ListView lv2;
	private AppCompatButton bt_pay;
	private ArrayList<PayMoneyModel> listMoney;
	private ArrayList<PayShowModel> listShow;
	private PayMoneyAdapter adapterMoney;
	private PayShowAdapter adapterShow;
	private String mainid;
	/**
	 * Bill total and the amount still to pay through another channel, kept as decimal strings and
	 * parsed with Float.valueOf wherever they are compared; both start from the bill's
	 * remisemoney.
	 */
	private String moneyAll = "0";
	private String moneyLeft = "0";
	private int from = 0;
	private JiShiList cur;
	private AliPayTool alipayTool;
	/**
	 * The selected channel as its list position in text form; "0" is the first row and the only
	 * value that goes on to payment.
	 */
	private String rechargemode = "";
	/**
	 * Receives results from AliPayTool, which is given this handler in IniData; what 1 carries the
	 * raw payment result string, and what 2 carries a check result that is shown as text.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {// 支付宝支付结果
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				@SuppressWarnings("unused")
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔交易是否真实有效，商家需要以自己商家的服务器的记账状态为准
					DoPay(rechargemode, moneyLeft);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "6001")) {
						Utils.toast(PayActivity.this, "取消了支付");
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Utils.toast(PayActivity.this, "支付结果确认中");
					} else {
						Utils.toast(PayActivity.this, "支付失败");
					}
				}
				break;
			}
			case 2: {// 检查结果
				Utils.toast(PayActivity.this, "检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Counts consecutive failed DoPay(String, String) requests for the retry limit, and is reset
	 * to zero once the limit is passed.
	 */
	private int failCount = 0;

	@Override
	protected Object getContentViewId() {
		// Extras are read here because this runs before the views exist; INFO must carry a
		// JiShiList, since mainid falls back to it and both amounts are taken from it.
		Intent intent = getIntent();
		if (intent != null) {
			cur = (JiShiList) intent.getSerializableExtra(INFO);
			mainid = intent.getStringExtra(MAIN_ID);
			if (TextUtils.isEmpty(mainid)) {
				mainid = cur.getMainid();
			}
			moneyAll = cur.getRemisemoney();
			moneyLeft = cur.getRemisemoney();
		}
		return R.layout.activity_pay;
	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) findViewById(R.id.viewTitle);
		viewTitle.setTitle("付款");
		tv = (AppCompatTextView) findViewById(R.id.tv);
		lv1 = (ListView) findViewById(R.id.lv1);
		lv2 = (ListView) findViewById(R.id.lv2);
		bt_pay = (AppCompatButton) findViewById(R.id.bt_pay);
	}

	@Override
	protected void IniLister() {
		bt_pay.setOnClickListener(this);
		lv2.setOnItemClickListener(this);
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
		listShow = new ArrayList<PayShowModel>();
		int size = pic.length;
		for (int i = 0; i < size; i++) {
			listShow.add(new PayShowModel(pic[i], title[i], dis[i]));
		}
		if (from == 0) {// 表示是支付具体单据
			lv1.setVisibility(View.VISIBLE);
			listMoney = new ArrayList<PayMoneyModel>();
			String accountbalance = "0";
			if (Define.member != null) {
				accountbalance = Define.member.getAccountbalance();
			}
			// Row 0 is the balance and row 1 the amount due; GetAccount updates them by these
			// positions.
			listMoney.add(new PayMoneyModel("账户余额", accountbalance));
			listMoney.add(new PayMoneyModel("还需支付", moneyLeft));
			adapterMoney = new PayMoneyAdapter(this, listMoney);
			lv1.setAdapter(adapterMoney);
			// A bill with nothing left to pay needs no channel, so the channel header and list are
			// hidden.
			if (Float.valueOf(moneyLeft) == 0) {// 如果是0，可以直接提交
				tv.setVisibility(View.GONE);
				lv2.setVisibility(View.GONE);
			}
			// Fetches the current balance; its reply may lower moneyLeft and show or hide the
			// channel list again.
			GetAccount();
		} else {// 表示是补差充值
			lv1.setVisibility(View.GONE);
		}

		adapterShow = new PayShowAdapter(this, listShow);
		// The first channel is preselected, and rechargemode is set to match, so a user who taps
		// nothing still pays with it.
		adapterShow.setSelectedIndex(0);
		rechargemode = "0";
		lv2.setAdapter(adapterShow);
		alipayTool = new AliPayTool(this, mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_pay: {
			// With nothing left, the bill is paid from the balance alone through MEMBER_PAYBILL;
			// otherwise an external channel is needed first.
			if (Float.valueOf(moneyLeft) == 0) {
				DoPay();
			} else {
				if (TextUtils.isEmpty(rechargemode)) {
					Utils.toast(this, "请选择付款方式");
				} else {
					if ("0".equals(rechargemode)) {// 表示支付宝
						DoCheckPayBill();
					} else {
						Utils.toast(this, "暂时还不能支持此付款，还在开发中");
					}
				}
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Asks the server to check the bill before anything is charged; only a successful check
	 * launches AliPayTool with the bill id, the object name and moneyLeft.
	 */
	private void DoCheckPayBill() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("mainid", mainid);
		HttpPost("检查订单中...", true, DataState.class,
				NetMethodName.MEMBER_CHECKBILL, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						if ("0".equals(rechargemode)) {// 表示支付宝
							alipayTool.AliPay(mainid, cur.getObjectname(),
									"通过人人拼出让购买", moneyLeft);
						} else {
							Utils.toast(PayActivity.this, "暂时还不能支持此付款，还在开发中");
						}
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
						// A failure with no exception still closes the screen with RESULT_OK,
						// while a failure carrying an exception leaves the user here.
						if (e == null) {
							setResult(RESULT_OK);
							thisFinish();
						}
					}
				});

	}

	/**
	 * Reports the external top-up and the bill payment together, using mainid for both transmainid
	 * and paymainid, with transmode fixed to 1.
	 */
	private void DoPay(String rechargemode, String rechargemoney) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("transmainid", mainid);
		dataParams.put("transmode", "1");
		dataParams.put("rechargemode", rechargemode);
		dataParams.put("rechargemoney", rechargemoney);
		dataParams.put("paymainid", mainid);
		HttpPost("提交服务器中...", true, DataState.class,
				NetMethodName.MEMBER_RECHARGEANDPAYBILL, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						PaySuccess();
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
						// Resends the same request on failure: the original plus five retries make
						// six attempts, and the sixth failure resets the counter to 0 and stops.
						failCount++;
						if (failCount <= 5) {
							DoPay(rechargemode, rechargemoney);
						} else {
							failCount = 0;
						}
					}
				});
	}

	/**
	 * Pays the bill from the account balance only; a failure does nothing and leaves the screen
	 * open.
	 */
	private void DoPay() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		HashMap<String, String> dataParams = new HashMap<String, String>();
		dataParams.put("mainid", mainid);
		HttpPost("提交服务器中...", true, DataState.class,
				NetMethodName.MEMBER_PAYBILL, urlParams, dataParams,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						PaySuccess();
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
					}
				});
	}

	private void PaySuccess() {
		Utils.toast(PayActivity.this, "付款成功");
		// Deducts the whole bill from the cached balance, floored at zero: a balance of 30.00 and
		// moneyAll of 12.50 give "17.50", while a balance of 8.00 gives "0". This is skipped for a
		// zero-amount bill, and Define.member must be set here, unlike in IniData where null is
		// allowed.
		if (Float.valueOf(moneyAll) != 0) {
			// 支付成功以后，优先支付方式时余额，如果余额不够或没有余额，采取第三方支付渠道
			String accountMoneyS = Define.member.getAccountbalance();
			float accountMoney = Float.valueOf(accountMoneyS);
			String money = "0";
			if (accountMoney <= Float.valueOf(moneyAll)) {
				money = "0";
			} else {
				float leftMoney = accountMoney - Float.valueOf(moneyAll);
				money = String.format(Locale.US, moneyFormatString, leftMoney);
			}
			Define.member.setAccountbalance(money);
			// 直接保存数据库
			try {
				// Persists the updated member so the cached balance outlives this screen; a
				// database error is only printed.
				Dao<Member, String> memberDao = DataHelper
						.getHelper(PayActivity.this).getMemberDao();
				memberDao.createOrUpdate(Define.member);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		setResult(RESULT_OK);
		thisFinish();
	}

	private void GetAccount() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Loads the balance from the server without a progress dialog; a failure keeps the
		// displayed values.
		HttpGet(null, false, DataState.class,
				NetMethodName.MEMBER_GETACCOUNTBALANCE, params,
				new MyTextHttpResponseHandler<DataState>(this) {

					@Override
					protected void toOnSuccess(int statusCode, Header[] headers,
							String response, DataState data) {
						String accountbalance = data.getAccountbalance();
						listMoney.get(0).setMoney(accountbalance);
						// Recomputes only when something is still owed: a balance of 5.00 against
						// moneyAll of 12.50 leaves moneyLeft at "7.50" and shows the channels,
						// while a balance of 12.50 or more sets it to "0" and hides them.
						if (Float.valueOf(moneyLeft) != 0) {
							float accountMoney = Float.valueOf(accountbalance);
							if (accountMoney < Float.valueOf(moneyAll)) {
								float leftMoney = Float.valueOf(moneyAll)
										- accountMoney;
								moneyLeft = String.format(Locale.US, moneyFormatString, leftMoney);
								listMoney
										.get(1)
										.setMoney(
												String.format(
														moneyFormatString,
														leftMoney));
								tv.setVisibility(View.VISIBLE);
								lv2.setVisibility(View.VISIBLE);
							} else {
								moneyLeft = "0";
								listMoney.get(1).setMoney("0.00");
								tv.setVisibility(View.GONE);
								lv2.setVisibility(View.GONE);
							}
						}
						adapterMoney.notifyDataSetChanged();
						// The fresh balance also replaces the cached member's and is saved to the
						// database, so PaySuccess later deducts from this value.
						Define.member.setAccountbalance(accountbalance);
						try {
							Dao<Member, String> memberDao = DataHelper
									.getHelper(PayActivity.this).getMemberDao();
							memberDao.createOrUpdate(Define.member);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void toOnFailure(int statusCode, Header[] headers,
							String response, Throwable e) {
					}
				});
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation,
				R.anim.activity_finish_exit_animation);
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapterShow.setSelectedIndex(position);
		adapterShow.notifyDataSetChanged();
		// The tapped row's position becomes the rechargemode code sent to the server, so row order
		// decides which code each channel sends.
		rechargemode = String.valueOf(position);
	}

}
