package com.telrimex.renrenpinapp.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼订单串（不签名），在子线程交给 PayTask，原始结果以 what=1 发给 Handler。
 */
public class AliPayTool {

	private Activity activity;
	private Handler mHandler;

	public AliPayTool(Activity activity, Handler handler) {
		this.activity = activity;
		this.mHandler = handler;
	}

	/** 发起支付 */
	public void AliPay(String outTradeNo, String subject, String body, String price) {
		final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
