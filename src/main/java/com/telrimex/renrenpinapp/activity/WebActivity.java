/*
 * Shows the URL passed in the intent in a WebView. A progress bar follows each page load, and the
 * title bar switches from a loading text to the page's own title. JavaScript is on, and every link
 * opens inside the same WebView. The cache mode is chosen from network availability when the view
 * is set up.
 */
package com.telrimex.renrenpinapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telrimex.renrenpinapp.R;
import com.telrimex.renrenpinapp.base.BaseActivity;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.lister.onTitleListner;
import com.telrimex.renrenpinapp.utils.NetUtil;
import com.telrimex.renrenpinapp.view.TitleView;

public class WebActivity extends BaseActivity {
	public static String URL_VAUE = "Url_Value";
	private TitleView viewTitle;
	private WebView wv_show;
	private ProgressBar pb_progress;
	private String url = "";

	@Override
	protected Object getContentViewId() {
		Intent it = getIntent();
		if (it != null) {
			// getStringExtra returns null when the extra is absent; url stays "" only when there
			// is no intent.
			url = it.getStringExtra(URL_VAUE);
		}
		return R.layout.activity_web;
	}

	@Override
	public void LoginChanged(int type) {

	}

	@Override
	protected void IniView() {
		viewTitle = (TitleView) this.findViewById(R.id.viewTitle);
		// Placeholder text until onPageFinished replaces it with the loaded page's title.
		viewTitle.setTitle("加载中...");
		wv_show = (WebView) this.findViewById(R.id.wv_show);
		pb_progress = (ProgressBar) this.findViewById(R.id.pb_progress);
		pb_progress.setVisibility(View.GONE);
		wv_show.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv_show.getSettings().setJavaScriptEnabled(true);
		// Used only for pages that declare no charset of their own.
		wv_show.getSettings().setDefaultTextEncodingName("GBK");
		// Offline, cached copies are served even when stale, and the network is tried only when
		// nothing is cached.
		if (NetUtil.hasNetwork(this)) {
			wv_show.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			wv_show.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	@Override
	protected void IniLister() {
		viewTitle.setListner(new onTitleListner() {
			@Override
			public void LeftClick() {
				thisFinish();
			}

			@Override
			public void RightClick() {

			}
		});
		wv_show.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb_progress.setVisibility(View.VISIBLE);
				// Reset on every page start, including redirects and in-app links, so the bar
				// restarts at 0 before onProgressChanged feeds it 0 to 100.
				pb_progress.setMax(100);
				pb_progress.setProgress(0);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb_progress.setProgress(0);
				// INVISIBLE keeps the bar's layout space after the first load, whereas IniView
				// starts it as GONE.
				pb_progress.setVisibility(View.INVISIBLE);
				viewTitle.setTitle(wv_show.getTitle());
				super.onPageFinished(view, url);
			}

			// This is the older int-code overload; stopping and clearing the view stops the
			// WebView's error page from showing.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				view.clearView();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this WebView instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		wv_show.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_progress.setProgress(newProgress);
			}
		});
	}

	@Override
	protected void IniData() {
		// In debug builds the URL is logged under the tag "ReturnResult" before it loads.
		if (Define.debug) {
			StringBuilder result = new StringBuilder();
			result.append("ReturnResult");
			Log.d(result.toString(), url);
		}
		wv_show.loadUrl(url);
	}

	@Override
	protected void thisFinish() {
		finish();
		overridePendingTransition(R.anim.activity_finish_enter_animation, R.anim.activity_finish_exit_animation);
	}
}
