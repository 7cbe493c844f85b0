/*
 * Single shared HTTP client for the app's API, obtained through getInstance. Each call joins the
 * base address with an action name, adds a CityCode header from Define.cityCode, and hands the
 * response to the caller's text handler. The async and sync clients share one persistent cookie
 * store, so a session cookie set through either is sent by both.
 */
package com.telrimex.renrenpinapp.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.telrimex.renrenpinapp.define.Define;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import java.util.HashMap;

/**
 * 接口请求：地址为 BASE_URL + 接口名；异步和同步请求共用一个 Cookie（登录会话），每次请求带上城市编码
 */
public class AppHttpClient {
	private static final String BASE_URL = "http://api.example:50580/api/";

	private static AppHttpClient instance;
	private Context context;
	private AsyncHttpClient client = new AsyncHttpClient();
	private SyncHttpClient syncClient = new SyncHttpClient();

	private AppHttpClient(Context context) {
		this.context = context;
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		syncClient.setCookieStore(cookieStore);
	}

	/**
	 * Only the first call's context is used, and only its application context, so the singleton
	 * does not hold on to an activity.
	 */
	public static synchronized AppHttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new AppHttpClient(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Built per request, so a change to Define.cityCode takes effect on the next call; a null code
	 * is sent as an empty value.
	 */
	private Header[] headers() {
		return new Header[] { new BasicHeader("CityCode", Define.cityCode == null ? "" : Define.cityCode) };
	}

	public void get(String action, HashMap<String, String> urlParams, TextHttpResponseHandler handler) {
		client.get(context, BASE_URL + action, headers(), new RequestParams(urlParams), handler);
	}

	/**
	 * 同步请求，在调用线程上完成（聊天线程用）
	 */
	public void SyncGet(String action, HashMap<String, String> urlParams, TextHttpResponseHandler handler) {
		syncClient.get(context, BASE_URL + action, headers(), new RequestParams(urlParams), handler);
	}

	/**
	 * urlParams 放在地址上，dataParams 以 JSON 对象作为请求体
	 */
	public void postAsync(String action, HashMap<String, String> urlParams,
			HashMap<String, ? extends Object> dataParams, TextHttpResponseHandler handler) {
		// The true flag asks the library to encode the URL while it appends the query parameters.
		String url = AsyncHttpClient.getUrlWithQueryString(true, BASE_URL + action, new RequestParams(urlParams));
		// A null dataParams becomes an empty map, so the body is {} rather than missing; a map
		// holding a=1 becomes {"a":"1"}.
		String body = JSON.toJSONString(dataParams == null ? new HashMap<String, String>() : dataParams);
		client.post(context, url, headers(), new StringEntity(body, "UTF-8"), "application/json; charset=UTF-8", handler);
	}
}
