/* Stand-in for the payment SDK's PayTask (com.alipay.sdk.app.PayTask), a billing service not rebuilt: never pays. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付替身：不连支付服务，订单缺单号或金额时答 4000，否则答 6001（用户取消），
 * 只有测试自己调 setTestResult 后才答它给的结果。
 */
public class PayTask {

	private static String testResult;

	/**
	 * The activity is ignored here; the real constructor keeps it to open the payment screens.
	 */
	public PayTask(Activity activity) {
	}

	/** 测试用：此后 pay 都答 result（null 复原） */
	public static void setTestResult(String result) {
		testResult = result;
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (testResult != null) {
			return testResult;
		}
		Matcher no = Pattern.compile("out_trade_no=\"([^\"]+)\"").matcher(orderInfo);
		Matcher fee = Pattern.compile("total_fee=\"([0-9]+(\\.[0-9]{1,2})?)\"").matcher(orderInfo);
		if (!no.find() || !fee.find() || Double.parseDouble(fee.group(1)) <= 0) {
			return "resultStatus={4000};memo={订单参数错误};result={}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
