/*
 * Pulls the resultStatus and result values out of a key={value};key={value} string; each stays
 * null if its key is absent or the input is null.
 */
package com.telrimex.renrenpinapp.define;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付结果：解析 resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult != null) {
			resultStatus = getValue(rawResult, "resultStatus");
			result = getValue(rawResult, "result");
		}
	}

	private static String getValue(String raw, String key) {
		// The key must start the string or follow a semicolon, and a value ends at the first
		// closing brace followed by a semicolon or the end of the string, so result={a}b} yields
		// a}b.
		Matcher m = Pattern.compile("(?:^|;)" + key + "=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL).matcher(raw);
		return m.find() ? m.group(1) : null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
